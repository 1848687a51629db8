/*
 * Fills one pharmacy row view from a Farmacia item: opening hours, name, street, a combined
 * postal-code/locality/province line, phone and remarks. Each field's view is hidden when its
 * value is null or empty and shown otherwise. When the pharmacy has no name, the street moves up
 * into the name view and the combined line takes the address view. The fragment passed to the
 * constructor is stored but not read while filling.
 */
package es.fennolix.pharmasearch;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adaptador del listado de farmacias
 * Sobrescribe la funcion necesaria 'a()' para poder rellenar con informacion las vistas del elemento asociado
 */
class FarmaciasAdapter extends a.a.a.a_2
{
    /**
     * Referencia al fragmento que muestra el listado
     */
    final FarmaciasFragment listado;

    /**
     * Constructor del adaptador
     * @param l             Referencia al fragmento que se esta mostrando
     * @param contexto      Contexto de la aplicacion
     * @param layout        Layout que muestra cada elemento de la lista
     * @param farmacias     Listado de elementos que se mostraran en el adaptador
     */
    FarmaciasAdapter(FarmaciasFragment l, Context contexto, int layout, ArrayList farmacias)
    {
        super(contexto, layout, farmacias);

        listado = l;
    }

    @Override
    public void a(Object item, View vista)
    {
        // A null item leaves the view exactly as it was.
        if(item != null)
        {
            // Every non-null item is assumed to be a Farmacia; any other type throws
            // ClassCastException.
            Farmacia farmacia = (Farmacia)item;

            TextView txtHorario = (TextView)vista.findViewById(R.id.tvHorario);
            if(txtHorario != null)
            {
                // Rows built from Google Places results get null hours when parsed, so this view
                // starts hidden for them.
                if(farmacia.getHorario() == null || farmacia.getHorario().isEmpty())
                {
                    txtHorario.setVisibility(View.GONE);
                }
                else
                {
                    // Visibility is set in both branches so that a reused view never keeps the
                    // state from a previous row.
                    txtHorario.setVisibility(View.VISIBLE);
                    txtHorario.setText( farmacia.getHorario() );
                }
            }

            TextView txtNombreFarmacia = (TextView)vista.findViewById(R.id.tvNombreFarmacia);
            TextView txtDireccion      = (TextView)vista.findViewById(R.id.tvDireccion);
            TextView txtLocalidad      = (TextView)vista.findViewById(R.id.tvLocalidad);

            // The combined line, worked through: code "28001", locality "Madrid", province
            // "Madrid" gives "28001, Madrid"; no code, locality "Illescas", province "Toledo"
            // gives "Illescas (Toledo)".
            String direccion = farmacia.getCodigoPostal();
            String localidad = farmacia.getLocalidad();
            String provinciaPostal = localidad;

            if(direccion != null && !direccion.isEmpty())
            {
                provinciaPostal = direccion + ", " + localidad;
            }

            // equals is called on the locality before any null check, so the locality must be
            // non-null here; the province is added only when it differs from the locality and is
            // non-empty.
            if( !localidad.equals(farmacia.getProvincia()) && farmacia.getProvincia() != null && !farmacia.getProvincia().isEmpty() )
            {
                provinciaPostal += " (" + farmacia.getProvincia() +")";
            }

            if(txtNombreFarmacia != null)
            {
                String nombreFarmacia = farmacia.getNombre();
                // With a name, the row shows name, street and the combined line; without one, it
                // shows street, then the combined line, and the locality view is hidden.
                if(nombreFarmacia != null && !nombreFarmacia.isEmpty())
                {
                    txtNombreFarmacia.setText( farmacia.getNombre() );
                    if(txtDireccion != null)
                    {
                        txtDireccion.setText(farmacia.getDireccion());
                    }
                    if(txtLocalidad != null)
                    {
                        txtLocalidad.setVisibility(View.VISIBLE);
                        txtLocalidad.setText( provinciaPostal );
                    }
                }
                else
                {
                    txtNombreFarmacia.setText(farmacia.getDireccion());
                    if(txtDireccion != null)
                    {
                        txtDireccion.setText( provinciaPostal );
                    }
                    if(txtLocalidad != null)
                    {
                        txtLocalidad.setVisibility(View.GONE);
                    }
                }
            }

            LinearLayout telefono = (LinearLayout)vista.findViewById(R.id.llTelefono);
            if(telefono != null)
            {
                String numeroTelefono = farmacia.getTelefono();
                if (numeroTelefono == null || numeroTelefono.isEmpty())
                {
                    telefono.setVisibility(View.GONE);
                }
                else
                {
                    // The number goes into the tvTelefono child inside this layout, which is
                    // expected to exist whenever the layout does.
                    telefono.setVisibility(View.VISIBLE);
                    ((TextView)telefono.findViewById(R.id.tvTelefono)).setText(numeroTelefono);
                }
            }

            TextView txtObservaciones = (TextView)vista.findViewById(R.id.tvObservaciones);
            if(txtObservaciones != null)
            {
                String observaciones = farmacia.getObservaciones();

                if(observaciones == null || observaciones.isEmpty())
                {
                    txtObservaciones.setVisibility(View.GONE);
                }
                else
                {
                    txtObservaciones.setVisibility(View.VISIBLE);
                    txtObservaciones.setText(observaciones);
                }
            }
        }
    }
}
