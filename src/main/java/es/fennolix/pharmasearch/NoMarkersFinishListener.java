package es.fennolix.pharmasearch;

/**
 * Closes the map when no pharmacy could be placed on it.
 */
class NoMarkersFinishListener implements CustomDialogFragment.DialogCallback {
    final MapActivity.LoadPharmaciesTask task;

    NoMarkersFinishListener(MapActivity.LoadPharmaciesTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        // Cerrar la ventana de mapa ya que no hay ningún marcador que mostrar
        task.getActivity().finish();
    }
}
