package es.fennolix.pharmasearch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para el listado de farmacias como fragmento de interfaz
 * Activa la carga del listado de farmacias desde nuestra API o desde google places segun el caso
 * Solicita el detalle de cada farmacia (facilitado por la API de places) cuando se cargan las farmacias via google places API
 */
public class FarmaciasFragment extends android.app.ListFragment implements SignedHttpRequestTask.ResultCallback, HttpRequestTask.SimpleResultCallback
{
    /**
     * Callback para comunicar la farmacia seleccionada a la actividad
     */
    public interface OnFarmaciaSeleccionadaListener
    {
        /**
         * Notifica a la actividad que se ha seleccionado una farmacia
         * @param farmacia  Farmacia seleccionada
         */
        public void onFarmaciaSeleccionada(Farmacia farmacia);
    }

    /**
     * Fecha del dia de inicio para el listado. Se toma para considerar si la hora de inicio es del dia anterior a esta fecha
     * La hora de inicio sera a las 00:00 (000000)
     */
    private Calendar inicioDia;
    /**
     * Fecha del dia de fin para el listado. Se toma para considerar si la hora de fin es del dia siguiente a esta fecha
     * La hora de fin sera a las 23:59:59 (235959)
     */
    private Calendar finDia;

    /**
     * Especifica si se ha detruido el fragmento
     * En las operaciones asincronas no se actualiza la vista cuando esta ya se ha destruido
     */
    private boolean destruida;

    /**
     * Referencia al listener para comunicar la farmacia seleccionada a la actividad
     */
    private FarmaciasFragment.OnFarmaciaSeleccionadaListener listener;
    /**
     * Listado de las farmacias que cargamos en el listado
     */
    private ArrayList<Farmacia> farmacias;
    /**
     * Adaptador personalizado para pintar cada elemento de la lista
     * Solo se crea la primera vez que se inicia el fragmento
     */
    private a.a.a.a_2 adaptador;
    /**
     * Almacena el tipo de operacion que se ha realizado
     * Se utiliza para especificar que tratamiento realizar en el 'Result Callback' en funcion del tipo de llamada realizada
     */
    private RequestType tipoPeticion;
    /**
     * Indice que identifica la ultima posicion seleccionada por el usuario
     * Se utilizara para restaurar la seleccion si se vuelve a cargar el listado de farmacias
     */
    private int posicionSeleccionada = -1;
    /**
     * Coordenadas latitud y longitud de la posicion del usuario en el momento de iniciar la consulta
     */
    double[] posicion;

    /**
     * Obtiene el listado de farmacias que se esta mostrando actualmente en la interfaz
     * @return Listado de farmacias mostrado
     */
    public ArrayList<Farmacia> getFarmacias()
    {
        // Returns the field itself, not a copy. It stays null until a non-empty response has been
        // parsed, so callers must handle null.
        return farmacias;
    }

    /**
     * Obtiene la posicion del usuario en funcion de la cual se ha cargado el listado de farmacias
     * @return Array con las coordenadas latitud y longitud de la posicion origen
     */
    public double[] getPosicion()
    {
        // Holds the POSICION argument read when loading started. Whether it is null decides how an
        // empty own-API result is handled, and the nearby Google search reads it again later.
        return posicion;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Both onResult callbacks check this flag first and return without touching the view once
        // it is set, because requests may still be answered after this point.
        destruida = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Obtenemos una referencia a la actividad y nos aseguramos de que haya implementado el callback
        try { listener = (FarmaciasFragment.OnFarmaciaSeleccionadaListener)activity; }
        catch (ClassCastException e) { throw new ClassCastException(activity.toString() + " must implement OnFarmaciaSeleccionadaListener"); }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The activity reference is dropped here. Row taps call the listener without a null check,
        // so they depend on it being set again by the attach method above.
        listener = null;
    }

    /**
     * This runs each time the view is created, but only a run with no adaptador yet starts a
     * network request. Later runs reuse the list already loaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Hacemos que se seleccione cada elemento que se toca (para poder restaurar la seleccion a traves de la posicion)
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        getView().setBackgroundResource(R.drawable.gradient_fondo);

        // The adapter doubles as the "already loaded" marker, because it is created only in the
        // else branch below.
        if(adaptador != null)
        {
            // Solo mostramos el mensaje de sin resultados si estamos en la pantalla con los filtros y aun no hay farmacias cargadas
            if( getActivity().findViewById(R.id.fragment_filtros) != null && farmacias == null )
            {
                setEmptyText(getString(R.string.sin_resultados_farmacias));
                setListShown(true);
            }
        }
        else
        {
            // Si no hay adaptador es que iniciamos el fragmento por primera vez
            // Mostramos el texto de carga mientras se obtienen las farmacias
            setEmptyText(getText(R.string.msg_cargando));

            // Obtenemos los filtros de los argumentos del fragmento ('ID_LOCALIDAD' y 'POSICION')
            // Si no hay localidad se carga desde la posicion actual
            String   idLocalidad = getArguments().getString("ID_LOCALIDAD");
            // Read before the branch because the empty-result path, the nearby dialog and
            // ShowAllNearbyListener all read posicion afterwards.
            posicion = getArguments().getDoubleArray("POSICION");
            /*
             * Consultamos nuestra API si en los argumentos que se pasan al fragmento el valor 'MOSTRAR_TODAS_FARMACIAS_CERCANAS' no es 'true'
             * En otro caso se hace una llamada a google places
             */
            boolean verMasFarmacias = !getArguments().getBoolean("MOSTRAR_TODAS_FARMACIAS_CERCANAS");
            // Los limites del dia se forman con la fecha recibida en los argumentos de este fragmento
            String   inicio      = getArguments().getString("FECHA") + "000000";
            // The suffixes turn an eight-digit yyyyMMdd FECHA into the 14 digits the
            // yyyyMMddHHmmss parser expects, covering 00:00:00 to 23:59:59 of that day. The same
            // two strings are sent to the API as the range.
            String   fin         = getArguments().getString("FECHA") + "235959";

            // Establecemos el 'CalendarInstance' que sirve para comprobaciones de horas de apertura a lo largo del dia
            inicioDia = Calendar.getInstance();
            finDia    = Calendar.getInstance();
            // Both limits must be set before any response arrives, because horarioFarmacia
            // compares every duty against them.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            try
            {
                // If either string fails to parse, the exception is only printed, and the calendar
                // keeps the current time that getInstance gave it.
                inicioDia.setTime(dateFormat.parse(inicio));
                finDia.setTime(dateFormat.parse(fin));
            }
            catch (ParseException ex) { ex.printStackTrace(); }

            // Creamos e inicializamos el adaptador personalizado que pinta cada farmacia individualmente
            adaptador = new FarmaciasAdapter( this, getActivity(), R.layout.elemento_listado_farmacias, new ArrayList<Farmacia>() );

            // Own-API URLs go through the signed task and Google Places through the plain one.
            // That choice decides which onResult overload receives the answer.
            boolean useAppsApi = false;
            String url;
            // Si se ha elegido una localidad usamos esta para obtener el listado desde nuestra API
            if(idLocalidad != null)
            {
                useAppsApi = true;
                url = String.format( getString(R.string.pharma_search_api_url_farmacias_loc),
                                     String.format( getString(R.string.direccion_ip_servidor) ),
                                     getString( R.string.pharma_search_api_nombre_ws ),
                                     idLocalidad,
                                     inicio,
                                     fin);
            }
            // Si tenemos la posicion desde la actividad cargaremos las farmacias desde nuestra API o via Google Places
            else
            {
                // This is reached only without ID_LOCALIDAD. posicion must then hold latitude at
                // index 0 and longitude at index 1.
                String latitud  = String.valueOf( posicion[0] );
                String longitud = String.valueOf(posicion[1]);

                // Si tenemos que ver las farmacias mas cercanas a la posicion cargamos desde nuestra API
                if(verMasFarmacias)
                {
                    useAppsApi = true;
                    url = String.format( getString(R.string.pharma_search_api_url_farmacias_cercanas),
                                         String.format( getString(R.string.direccion_ip_servidor) ),
                                         getString( R.string.pharma_search_api_nombre_ws ),
                                         latitud,
                                         longitud);
                }
                // Si no tenemos que ver las farmacias cercanas usamos google places
                else
                {
                    // The Places template receives longitude before latitude, so its placeholders
                    // must follow that order.
                    url = String.format( getString(R.string.google_places_api_url), longitud, latitud, getString(R.string.google_api_browsers_apps_key) );
                }
            }

            // Hacemos la peticion de forma asincrona; el resultado llega al callback 'onResult' de esta clase
            if(useAppsApi)
            {
                String user = getString(R.string.pharma_search_api_user);
                String password = getString(R.string.pharma_search_api_key);
                // The answer arrives in the four-argument onResult, with "FarmaciasGuardia" as the
                // key of the JSON array to read.
                new SignedHttpRequestTask(getActivity(), user, password, this, url, "FarmaciasGuardia").execute();
            }
            else
            {
                // Marcamos el tipo de peticion para en el callback saber que operacion se ha completado ('Farmacias' en este caso)
                tipoPeticion = RequestType.Farmacias;

                // tipoPeticion is already Farmacias here, so the plain callback reads the reply as
                // a list of results rather than a detail.
                new HttpRequestTask(getActivity(), this, url).execute();
            }
        }
    }

    /**
     * Callback for the signed own-API request. nombreArray is the key of the array inside the
     * response object. An empty array leads to the nearby-search offer, a closing dialog or an
     * in-list message, depending on posicion and on the filters panel.
     */
    @Override
    public void onResult(Context context, String resultado, String nombreArray, String error)
    {
        // Si el fragmento se ha detruido no se hace nada
        if(!destruida)
        {
            // Si hay algun error lo mostramos en un dialogo
            if(error != null && !error.isEmpty())
            {
                CustomDialogFragment dialog = new CustomDialogFragment( "", error, getString(R.string.aceptar) );
                dialog.setCallback( new FinishIfNoFiltrosDialogListener(this) );
                dialog.show(getActivity().getFragmentManager(), "");
            }
            // Si no se obtienen errores cargamos el adaptador asociado a la vista
            else
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(resultado);
                    // getJSONArray throws JSONException when the key is missing or not an array,
                    // and that ends in the generic error dialog below.
                    JSONArray  arrayDatos = jsonObject.getJSONArray(nombreArray);

                    // Si la respuesta vino vacia informamos al usuario como "Sin resultados"
                    if( arrayDatos.length() == 0 )
                    {
                        // Whether the filters panel exists is how this code tells the screen with
                        // filters apart from the standalone list screen.
                        View filtros = getActivity().findViewById(R.id.fragment_filtros);

                        /*
                         * Si tenemos la posicion guardada quiere decir que hemos utilizado nuestra API para cargar las farmacias proximas
                         * y no hay resultados, por lo que pediremos al usuario si desea ver todas las farmacias cercanas mediante una llamada a places
                         */
                        if(posicion != null)
                        {
                            // La busqueda en google places que se lanza al aceptar se tratara como listado de farmacias
                            tipoPeticion = RequestType.Farmacias;

                            String tit = getString(R.string.atencion);
                            CustomDialogFragment dialog = new CustomDialogFragment(tit, getString(R.string.se_mostraran_todas_proximas), getString(R.string.aceptar));
                            // The filters view is passed so the listener can tell which activity
                            // class hosts this fragment.
                            dialog.setCallback( new ShowAllNearbyListener(this, filtros) );
                            dialog.show(getActivity().getFragmentManager(), "");
                        }
                        else
                        {
                            if( filtros == null )
                            {
                                String tit = getString(R.string.atencion);
                                CustomDialogFragment dialog = new CustomDialogFragment(tit, getString(R.string.sin_resultados_farmacias), getString(R.string.aceptar) );
                                // Without a filters panel there is nothing else to show, so
                                // confirming closes the activity.
                                dialog.setCallback(new FinishActivityListener(this));
                                dialog.show(getActivity().getFragmentManager(), "");
                            }
                            else
                            {
                                // Mostramos el mensaje de sin resultados en la lista
                                setEmptyText(getString(R.string.sin_resultados_farmacias));
                                setListShown(true);
                            }
                        }
                    }
                    else
                    {
                        // Asignamos el adaptador a la lista
                        setListAdapter(adaptador);

                        // Creamos una farmacia por cada elemento devuelto como resultado (ver metodo 'parseFarmacias' para ver los datos de cada una)
                        farmacias = parseFarmacias(arrayDatos, context);

                        // Cargamos las farmacias en el adaptador de la lista
                        ((a.a.a.a_2)getListAdapter()).a(farmacias);

                        // Cambiamos el fondo de la vista del fragmento
                        getView().setBackgroundResource(R.color.verde_farmacia_claro);

                        // Restauramos la posicion seleccionada por el usuario
                        if(posicionSeleccionada != -1)
                        {
                            // The saved index is reused as it is, so it checks whatever item now
                            // sits at that position in the new list.
                            getListView().setItemChecked(posicionSeleccionada, true);
                            ((a.a.a.a_2)getListAdapter()).notifyDataSetChanged();
                        }
                    }
                }
                catch(Exception ex)
                {
                    // Any exception ends here, including JSONException from parseFarmacias. The
                    // exception message becomes the dialog text.
                    String tit = getString(R.string.error);
                    CustomDialogFragment dialog = new CustomDialogFragment(tit, ex.getMessage(), getString(R.string.aceptar));
                    dialog.setCallback(new FinishIfNoFiltrosNoResultsListener(this));
                    dialog.show(getActivity().getFragmentManager(), "");
                }
            }
        }
    }

    /**
     * Convierte el resultado en JSONArray a un ArrayList de farmacias
     * Cada farmacia insertada en el listado tendra las propiedades leidas desde el servicio web
     * @param arrayDatos       Resultado en JSONArray con el listado de farmacicas de guardia
     * @param contexto         Contexto de la aplicacion
     * @return                 Listado de farmacias de guardia leidas del resultado de la peticion al servicio web
     * @throws JSONException   Se eleva la excepcion y se captura en el supervisor del error en el 'Callback' asociado a esta peticion
     */
    private ArrayList<Farmacia> parseFarmacias(JSONArray arrayDatos, Context contexto) throws JSONException
    {
        // Conversion is all or nothing: a missing required field throws, and no partial list is
        // returned.
        ArrayList<Farmacia> farmaciasRetorno = new ArrayList<>();

        try
        {
            // Recorremos cada elemento leido del resultado para crearnos la farmacia correspondiente con todos los campos necesarios
            for(int i = 0; i < arrayDatos.length(); i++)
            {
                JSONObject objetoFarmacia = arrayDatos.getJSONObject(i);

                Farmacia farmacia = new Farmacia();
                // Id is read as an int and stored as text. Id, Localidad, Provincia,
                // DireccionFarmacia, FechaInicio and FechaFin are required and throw when absent.
                // The null-checked fields are simply left unset.
                farmacia.setId( String.valueOf(objetoFarmacia.getInt("Id")) );

                // Puede devolver el campo 'NombreFarmacia' a 'null'
                if( !objetoFarmacia.isNull("NombreFarmacia") )
                {
                    farmacia.setNombre( objetoFarmacia.getString("NombreFarmacia") );
                }
                farmacia.setLocalidad( objetoFarmacia.getString("Localidad"));
                farmacia.setProvincia( objetoFarmacia.getString("Provincia") );

                farmacia.setDireccion( objetoFarmacia.getString("DireccionFarmacia") );

                // Puede devolver el campo 'CodigoPostal' a 'null'
                if( !objetoFarmacia.isNull("CodigoPostal") )
                {
                    farmacia.setCodigoPostal( objetoFarmacia.getString("CodigoPostal") );
                }
                // Puede devolver el campo 'Telefono' a 'null'
                if( !objetoFarmacia.isNull("Telefono") )
                {
                    farmacia.setTelefono( objetoFarmacia.getString("Telefono") );
                }

                // Convertimos las fechas de inicio y fin de la guardia
                farmacia.setFechaInicio( PharmacyUtils.parseJsonDate(getActivity(), objetoFarmacia.getString("FechaInicio")) );
                farmacia.setFechaFin( PharmacyUtils.parseJsonDate(getActivity(), objetoFarmacia.getString("FechaFin")) );

                // Puede devolver el campo 'Observaciones' a 'null'
                if( !objetoFarmacia.isNull("Observaciones") )
                {
                    farmacia.setObservaciones( objetoFarmacia.getString("Observaciones") );
                }

                // Las coordenadas pueden venir a 'null'
                if( !objetoFarmacia.isNull("Latitud") )
                {
                    farmacia.setLatitud( objetoFarmacia.getDouble("Latitud") );
                }
                if( !objetoFarmacia.isNull("Longitud") )
                {
                    farmacia.setLongitud( objetoFarmacia.getDouble("Longitud") );
                }

                // Por ultimo anadimos el horario como campo descriptivo
                farmacia.setHorario( horarioFarmacia(farmacia, contexto) );
                // Estamos en la api desarrollada, no en google places
                farmacia.setApiPropia(true);

                farmaciasRetorno.add(farmacia);
            }
        }
        catch (JSONException ex) { throw ex; }

        return farmaciasRetorno;
    }

    /**
     * Obtiene una cadena formateada con el horario de la farmacia de guardia en la fecha especificada
     * @param farmacia    Farmacia con las fechas desde la que se crea el formato
     * @param contexto    Contexto de la aplicacion  para obtener los recursos localizados
     * @return            Texto con el horario de la guardia
     */
    private String horarioFarmacia(Farmacia farmacia, Context contexto)
    {
        // Picks one of three texts. The previous-day case is tested first, so a duty that both
        // starts before inicioDia and ends after finDia shows only its end time. Example: 21:00 of
        // the previous day to 09:00 gives the previous-day text with 09:00.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        Calendar inicio = Calendar.getInstance();
        inicio.setTime( farmacia.getFechaInicio() );

        Calendar fin = Calendar.getInstance();
        fin.setTime( farmacia.getFechaFin() );

        String htmlHorario;

        // Si el inicio de guardia es antes del inicio del dia filtrado se indica "desde el dia anterior" hasta la hora de fin
        if( inicioDia.getTime().after( inicio.getTime() ) )
        {
            // after() is strict, so a duty starting exactly at 00:00:00 of the day falls through
            // to the later cases.
            htmlHorario = String.format( contexto.getString(R.string.horario_desde_dia_anterior), sdf.format(fin.getTime()) );
        }
        // Si la guardia termina despues del fin del dia filtrado se indica que sigue hasta el dia siguiente
        else if( fin.getTime().after(finDia.getTime()) )
        {
            // finDia is 23:59:59, so a duty ending at 00:00 of the next day already takes this
            // branch. One ending exactly at 23:59:59 does not.
            htmlHorario = String.format( contexto.getString(R.string.horario_hasta_dia_siguiente), sdf.format(inicio.getTime()), sdf.format(fin.getTime()) );
        }
        // Si el inicio y el fin son del mismo dia se indica de manera normal desde inicio hasta fin
        else
        {
            htmlHorario = String.format( contexto.getString(R.string.horario_desde_hasta), sdf.format(inicio.getTime()), sdf.format(fin.getTime()) );
        }

        return htmlHorario;

    }

    /**
     * Convierte el resultado que recibimos de la API de Google Places en un listado de farmacias
     * El horario de la farmacia y demas campos se quedaran sin valor en principio hasta que se solicite su detalle (ver metodos 'solicitarDetalles' y 'buscarFarmacia')
     * @param resultados       Resultado en JSONArray con el listado de farmacicas de guardia
     * @return                 Listado de farmacias de guardia leidas del resultado de la peticion al servicio web
     * @throws JSONException   Se eleva la excepcion y se captura en el supervisor del error en el 'Callback' asociado a esta peticion
     */
    private ArrayList<Farmacia> parsePlaces(JSONArray resultados) throws JSONException
    {
        // Items get a placeId, name, address and coordinates only. Schedule, phone and other
        // details are filled in later by the detail requests.
        ArrayList<Farmacia> farmaciasRetorno = new ArrayList<Farmacia>();

        try
        {
            for(int i = 0; i < resultados.length(); i++)
            {
                JSONObject objetoPlace = resultados.getJSONObject(i);

                String placeId = objetoPlace.getString("place_id");
                // geometry.location.lat and lng are required. One result without them makes the
                // whole parse throw.
                double placeLat = objetoPlace.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                double placeLng = objetoPlace.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                String placeNombre = objetoPlace.getString("name");
                // Separamos la direccion por la ultima coma en calle y localidad
                String placeVicinity = objetoPlace.getString("vicinity");
                String placeCalle = placeVicinity;
                String placeLocalidad = placeVicinity;

                // Definimos el separador con el que vamos a dividir la direccion en las propiedades 'calle' y 'localidad'
                int indiceSeparador = placeVicinity.lastIndexOf(",");
                // Splits at the last comma: "A 1, B, C" gives calle "A 1, B" and localidad "C".
                // With no comma, both fields hold the whole vicinity.
                if( indiceSeparador != -1 )
                {
                    placeCalle = placeVicinity.substring(0, indiceSeparador).trim();
                    placeLocalidad = placeVicinity.substring(indiceSeparador + 1).trim();
                }

                Farmacia farmacia = new Farmacia();
                farmacia.setPlaceId(placeId);
                farmacia.setNombre(placeNombre);
                farmacia.setDireccion(placeCalle);
                farmacia.setLocalidad(placeLocalidad);
                farmacia.setLatitud(placeLat);
                farmacia.setLongitud(placeLng);
                // A null horario makes the adapter hide the schedule row for every Places item.
                farmacia.setHorario(null);
                // Indicamos que no es un caso de nuestra api
                farmacia.setApiPropia(false);

                farmaciasRetorno.add(farmacia);

                // Limitamos el numero de farmacias que mostramos en el listado al maximo configurado en los recursos
                int maximoFarmacias = Integer.parseInt( getString(R.string.max_pharmacies_google_places) );
                // The count is checked after the add, so with a maximum of 20 the loop stops
                // holding exactly 20 items.
                if ( farmaciasRetorno.size() == maximoFarmacias )
                {
                    break;
                }
            }
        }
        catch(JSONException ex) { throw ex; }

        return farmaciasRetorno;
    }

    /**
     * Stores the tapped index so a reload can restore the checked row. The listener is called
     * without a null check, so it must be attached.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // Almacenamos esta posicion (para poder restaurarla) y la marcamos como seleccionada
        posicionSeleccionada = position;
        getListView().setItemChecked(posicionSeleccionada, true);

        // Actualizamos la vista y comunicamos la farmacia seleccionada a la actividad
        ((a.a.a.a_2) getListView().getAdapter()).notifyDataSetChanged();

        Farmacia farmacia = (Farmacia)l.getItemAtPosition(position);

        listener.onFarmaciaSeleccionada(farmacia);
    }

    /**
     * Callback for the plain Google Places requests. tipoPeticion decides how the reply is read:
     * Farmacias expects a 'results' array and DetalleFarmacia a single 'result' object.
     */
    @Override
    public void onResult(Context context, String resultado, String error)
    {
        // Si el fragmento se ha detruido no se hace nada
        if(!destruida)
        {
            // Si hay algun error lo mostramos en un dialogo
            if(error != null && !error.isEmpty())
            {
                CustomDialogFragment dialog = new CustomDialogFragment("", error, getString(R.string.aceptar));
                dialog.setCallback( new FinishIfNoFiltrosErrorListener(this) );
                dialog.show(getActivity().getFragmentManager(), "");
            }
            // Si no se obtienen errores cargamos el adaptador asociado a la vista
            else
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(resultado);

                    // El listado de farmacias leido desde google places viene como array
                    if(tipoPeticion == RequestType.Farmacias)
                    {
                        // Si la invocacion no fue valida se devuelve el campo 'error_message'
                        if( !jsonObject.isNull("error_message") )
                        {
                            CustomDialogFragment dialog = new CustomDialogFragment("", jsonObject.getString("error_message"), getString(R.string.aceptar) );
                            dialog.setCallback( new FinishIfNoFiltrosApiErrorListener(this) );
                            dialog.show(getActivity().getFragmentManager(), "");
                        }
                        else
                        {
                            JSONArray resultados = (JSONArray) jsonObject.get("results");
                            if(resultados.length() == 0)
                            {
                                // Si la vista no es 'null' quiere decir que estamos en los filtros
                                if(getActivity().findViewById(R.id.fragment_filtros) == null)
                                {
                                    String tit = getString(R.string.atencion);
                                    CustomDialogFragment dialog = new CustomDialogFragment(tit, getString(R.string.sin_resultados_farmacias), getString(R.string.aceptar));
                                    dialog.setCallback(new FinishActivityEmptyListener(this));
                                    dialog.show(getActivity().getFragmentManager(), "");
                                }
                                else
                                {
                                    // Mostramos el mensaje de sin resultados en la lista
                                    setEmptyText(getString(R.string.sin_resultados_farmacias));
                                    setListShown(true);
                                }
                            }
                            else
                            {
                                // Asignamos el adaptador a la lista
                                setListAdapter(adaptador);

                                // Creamos una farmacia por cada elemento devuelto como resultado, los detalles se rellenan en otra peticion asincrona
                                farmacias = parsePlaces(resultados);

                                // Cargamos las farmacias en el adaptador de la lista
                                ((a.a.a.a_2)getListAdapter()).a(farmacias);

                                // Restauramos la posicion seleccionada por el usuario
                                if(posicionSeleccionada != -1)
                                {
                                    // Restores the saved row before the detail requests are sent.
                                    getListView().setItemChecked(posicionSeleccionada, true);
                                    ((a.a.a.a_2)getListAdapter()).notifyDataSetChanged();
                                }

                                // Solicitamos el detalle para cada farmacia
                                solicitarDetalles();
                            }
                        }
                    }
                    // Los detalles de la farmacia leidos desde google places vienen como objeto
                    else
                    {
                        // Detail replies arrive one per pharmacy in any order, so each is matched
                        // back by place_id rather than by position.
                        JSONObject resultados = (JSONObject) jsonObject.get("result");

                        // Comprobamos si devolvio el resultado
                        if( resultados.length() != 0)
                        {
                            // Buscamos la instancia asociada al 'place_id' para poder completar los detalles de la farmacia
                            String placeid = resultados.getString("place_id");
                            // Returns null when the place is not in the current list; the reply is
                            // then ignored.
                            Farmacia farmacia = buscarFarmacia(placeid);

                            if(farmacia != null)
                            {
                                // Si tenemos instancia rellenamos los campos que nos faltaban y actualizamos el adaptador
                                PharmacyUtils.fillFarmaciaDetails(farmacia, resultados, getActivity());

                                ((a.a.a.a_2)getListAdapter()).notifyDataSetChanged();
                            }
                        }
                    }
                }
                catch(JSONException ex)
                {
                    String tit = getString(R.string.error);
                    CustomDialogFragment dialog = new CustomDialogFragment(tit, ex.getMessage(), getString(R.string.aceptar));
                    dialog.setCallback(new FinishIfNoFiltrosJsonErrorListener(this));
                    dialog.show(getActivity().getFragmentManager(), "");
                }
            }
        }
    }

    /**
     * Realiza la peticion para obtener los detalles de cada farmacia
     */
    private void solicitarDetalles()
    {
        // Set once before the loop, so every reply from here on is read as a detail. One request
        // is sent per listed pharmacy: N results mean N concurrent requests.
        tipoPeticion = RequestType.DetalleFarmacia;

        for (Farmacia farmacia : farmacias)
        {
            String getDetailsApiUrl = getString( R.string.google_places_details_api_url );
            String apiKey = getString( R.string.google_api_browsers_apps_key );
            // The template takes the place id first and the key second.
            String url = String.format(getDetailsApiUrl, farmacia.getPlaceId(), apiKey);
            new HttpRequestTask(getActivity(), this, url).execute();
        }
    }

    /**
     * Obtiene la primera farmacia con el id de google places especificado
     * @param placeId    Identificador en google place de la farmacia buscada
     * @return           Farmacia buscada o 'null' si no se encuentra en el listado de farmacias actual
     */
    private Farmacia buscarFarmacia(String placeId)
    {
        // Linear search that returns the first match. Every item must have a non-null placeId,
        // which holds for lists built by parsePlaces.
        Farmacia farmacia = null;

        for(Farmacia f : farmacias)
        {
            if(f.getPlaceId().equals(placeId))
            {
                farmacia = f;
                break;
            }
        }

        return farmacia;
    }
}
