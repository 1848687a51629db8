package es.fennolix.pharmasearch;

/**
 * Enum con los tipos de peticion disponibles en el fragmento 'FarmaciasFragment'
 * Se utiliza para especificar que tratamiento realizar en el 'Result Callback' en funcion del tipo de llamada realizada
 */
public enum RequestType
{
    /**
     * The reply holds a 'results' array of places.
     */
    Farmacias,
    /**
     * The reply holds one 'result' object.
     */
    DetalleFarmacia
}
