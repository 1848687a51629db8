package es.fennolix.pharmasearch;

/**
 * Closes the map when drawing the markers threw an exception.
 */
class MarkersErrorFinishListener implements CustomDialogFragment.DialogCallback {
    final MapActivity.LoadPharmaciesTask task;

    MarkersErrorFinishListener(MapActivity.LoadPharmaciesTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        // Cerrar la ventana de mapa en caso de error al mostrar los marcadores
        task.getActivity().finish();
    }
}
