package es.fennolix.pharmasearch;

/**
 * Reaches the activity through the task so it can close the map after a failed load.
 */
class LoadErrorFinishListener implements CustomDialogFragment.DialogCallback {
    final MapActivity.LoadPharmaciesTask task;

    LoadErrorFinishListener(MapActivity.LoadPharmaciesTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        // Cerrar la ventana de mapa en caso de error, ya que
        // no hay ninguna marcador que mostrar
        task.getActivity().finish();
    }
}
