/*
 * Fills a date-picker cell view for one Calendar item. A Calendar whose year is 1 becomes the
 * "Cerca de mí" cell; any other becomes a day cell with an abbreviated month, day number,
 * capitalized weekday and a today/tomorrow label. Strings and the locale come from the held
 * FragmentFiltros, whose buscando flag is set the first time a non-null item is filled.
 */
package es.fennolix.pharmasearch;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

class DateCellAdapter extends a.a.a.a_2 {

    final FragmentFiltros filtros;

    DateCellAdapter(FragmentFiltros filtros, Context context, int textViewResourceId, ArrayList items) {
        super(context, textViewResourceId, items);
        this.filtros = filtros;
    }

    /**
     * Rellena una celda para mostrar una fecha válida o la opción "Cerca de mí" según
     * la variable que usemos como parámetro
     */
    @Override
    public void a(Object dt, View convertView) {
        // Month and weekday names use the locale named by the locale_idioma string resource.
        Locale defecto = new Locale(filtros.getString(R.string.locale_idioma));
        if (dt != null) {
            // Runs only while buscando is false; setting it below makes later cells skip this
            // block.
            if (!filtros.buscando) { // Solo la primera vez
                TextView queQuiero = (TextView) convertView.findViewById(R.id.tvQueQuiero);

                DisplayMetrics metrics = new DisplayMetrics();
                filtros.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                filtros.getResources().getConfiguration();
                filtros.buscando = true;

            }
            Calendar date = (Calendar) dt;
            // Year 1 marks the "Cerca de mí" entry; any other year is treated as a real day.
            if (date.get(Calendar.YEAR) != 1) { // Célula de día
                // Only the day of month is compared with today: a cell for the 5th shows hoy when
                // today is the 5th and maniana otherwise.
                String cuando = filtros.getString(Calendar.getInstance().get(Calendar.DATE) == date.get(Calendar.DATE) ? R.string.hoy : R.string.maniana);
                String mes = date.getDisplayName(Calendar.MONTH, Calendar.SHORT, defecto).toUpperCase();
                // A leading "DE " is cut with substring(3), so "DE X" becomes "X".
                if (mes.startsWith("DE ")) {
                    mes = mes.substring(3);
                }
                // Si empieza por una D seguida de cierre de comilla, la borramos
                else if (mes.startsWith("D\u2019")) {
                    mes = mes.substring(2);
                }
                String dia = String.valueOf(date.get(Calendar.DATE));
                String diaSemana = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, defecto);
                // Upper-cases only the first letter, e.g. "lunes" becomes "Lunes"; an empty name
                // would throw.
                diaSemana = diaSemana.substring(0, 1).toUpperCase() + diaSemana.substring(1);

                LinearLayout llFecha = (LinearLayout) convertView.findViewById(R.id.llFecha);
                // Made visible explicitly because the "Cerca de mí" branch sets this same layout
                // to GONE.
                llFecha.setVisibility(View.VISIBLE);

                TextView tvNombreMesAbreviado = (TextView) convertView.findViewById(R.id.tvNombreMesAbreviado);
                if (tvNombreMesAbreviado != null) {
                    tvNombreMesAbreviado.setText(mes);
                }
                TextView tvDiaMes = (TextView) convertView.findViewById(R.id.tvDiaMes);
                if (tvDiaMes != null) {
                    tvDiaMes.setText(dia);
                }
                TextView tvDiaSemana = (TextView) convertView.findViewById(R.id.tvDiaSemana);
                if (tvDiaSemana != null) {
                    tvDiaSemana.setText(diaSemana);
                }
                TextView tvQueQuiero = (TextView) convertView.findViewById(R.id.tvQueQuiero);
                if (tvQueQuiero != null) {
                    tvQueQuiero.setText(cuando);
                }
            } else { // Célula "Cerca de mí"
                // Hides the date block and shows the cerca_de_mi text at size 40 in scaled pixels
                // instead.
                LinearLayout llFecha = (LinearLayout) convertView.findViewById(R.id.llFecha);
                if (llFecha != null) {
                    llFecha.setVisibility(View.GONE);
                    TextView tvQueQuiero = (TextView)convertView.findViewById(R.id.tvQueQuiero);
                    if (tvQueQuiero != null) {
                        tvQueQuiero.setText(filtros.getString(R.string.cerca_de_mi));
                        tvQueQuiero.setTextSize(40);
                    }
                }
            }
        }
    }
}
