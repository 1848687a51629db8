/*
 * Holds one pharmacy's data and turns it into a Parcel and back, so it can travel in Intent extras
 * and saved state. writeToParcel and the Parcel constructor must handle exactly the same fields in
 * exactly the same order, because a Parcel carries no field names. Null dates are written as a
 * Long.MIN_VALUE marker, and leerFecha turns that marker back into null.
 */
package es.fennolix.pharmasearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Farmacia leida de nuestra API o de Google Places
 * Viaja entre actividades y en el estado guardado del mapa, por lo que todos sus campos van en el Parcel
 */
public class Farmacia implements Parcelable
{
    /**
     * Parcelable requires a public static field with this exact name; the platform looks it up to
     * rebuild objects from a Parcel.
     */
    public static final Creator CREATOR = new FarmaciaCreator();

    private String id;
    private String nombre;
    private String localidad;
    private String provincia;
    private String direccion;
    private String codigoPostal;
    private String telefono;
    private Date fechaInicio;
    private Date fechaFin;
    private String observaciones;
    /**
     * Primitive coordinates default to 0.0 when never set and are parcelled as they are, so an
     * unset position travels as 0,0.
     */
    private double latitud;
    private double longitud;
    private String horario;
    private boolean apiPropia;
    private String placeId;
    // Sin valor mientras ningun servicio los rellene
    private String calle;
    private String nombreAlternativo;
    private String subtitulo;
    private String titular;

    public Farmacia()
    {
    }

    /**
     * Lee los campos en el mismo orden en que los escribe 'writeToParcel'
     */
    public Farmacia(Parcel in)
    {
        // Each read takes the next value in the order writeToParcel wrote it. A new field has to
        // be added at the same position in both methods, or every later field reads a shifted
        // value.
        id = in.readString();
        nombre = in.readString();
        localidad = in.readString();
        provincia = in.readString();
        direccion = in.readString();
        codigoPostal = in.readString();
        telefono = in.readString();
        // A date written as null comes back as null here through leerFecha, not as a Date at the
        // marker time.
        fechaInicio = leerFecha(in.readLong());
        fechaFin = leerFecha(in.readLong());
        observaciones = in.readString();
        latitud = in.readDouble();
        longitud = in.readDouble();
        horario = in.readString();
        // Any nonzero int reads as true; writeToParcel only ever writes 1 or 0.
        apiPropia = in.readInt() != 0;
        placeId = in.readString();
        calle = in.readString();
        nombreAlternativo = in.readString();
        subtitulo = in.readString();
        titular = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(id);
        out.writeString(nombre);
        out.writeString(localidad);
        out.writeString(provincia);
        out.writeString(direccion);
        out.writeString(codigoPostal);
        out.writeString(telefono);
        // writeLong cannot carry null, so a missing date is sent as Long.MIN_VALUE. For example, a
        // null fechaInicio writes that marker, and the constructor's leerFecha call returns null
        // again.
        out.writeLong(fechaInicio == null ? Long.MIN_VALUE : fechaInicio.getTime());
        out.writeLong(fechaFin == null ? Long.MIN_VALUE : fechaFin.getTime());
        out.writeString(observaciones);
        out.writeDouble(latitud);
        out.writeDouble(longitud);
        out.writeString(horario);
        // The boolean travels as an int because Parcel had no writeBoolean before API 29.
        out.writeInt(apiPropia ? 1 : 0);
        out.writeString(placeId);
        out.writeString(calle);
        out.writeString(nombreAlternativo);
        out.writeString(subtitulo);
        out.writeString(titular);
    }

    /**
     * Inverse of the null encoding in writeToParcel: the marker maps to null, and any other value
     * becomes a Date with those epoch milliseconds.
     */
    private static Date leerFecha(long milisegundos)
    {
        return milisegundos == Long.MIN_VALUE ? null : new Date(milisegundos);
    }

    @Override
    public int describeContents()
    {
        // Zero because the Parcel holds no file descriptors.
        return 0;
    }

    /**
     * Within this class, id is read only by writeToParcel, so it leaves the object only through
     * the Parcel.
     */
    public void setId(String id) { this.id = id; }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public String getLocalidad() { return localidad; }
    public void setLocalidad(String localidad) { this.localidad = localidad; }

    public String getProvincia() { return provincia; }
    public void setProvincia(String provincia) { this.provincia = provincia; }

    public String getDireccion() { return direccion; }
    public void setDireccion(String direccion) { this.direccion = direccion; }

    public String getCodigoPostal() { return codigoPostal; }
    public void setCodigoPostal(String codigoPostal) { this.codigoPostal = codigoPostal; }

    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }

    public Date getFechaInicio() { return fechaInicio; }
    public void setFechaInicio(Date fechaInicio) { this.fechaInicio = fechaInicio; }

    public Date getFechaFin() { return fechaFin; }
    public void setFechaFin(Date fechaFin) { this.fechaFin = fechaFin; }

    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }

    public double getLatitud() { return latitud; }
    public void setLatitud(double latitud) { this.latitud = latitud; }

    public double getLongitud() { return longitud; }
    public void setLongitud(double longitud) { this.longitud = longitud; }

    public String getHorario() { return horario; }
    public void setHorario(String horario) { this.horario = horario; }

    public boolean getApiPropia() { return apiPropia; }
    public void setApiPropia(boolean apiPropia) { this.apiPropia = apiPropia; }

    public String getPlaceId() { return placeId; }
    public void setPlaceId(String placeId) { this.placeId = placeId; }

    /**
     * These four have no setters, so only the Parcel constructor fills them; an object made with
     * new Farmacia() returns null from all of them.
     */
    public String getCalle() { return calle; }
    public String getNombreAlternativo() { return nombreAlternativo; }
    public String getSubtitulo() { return subtitulo; }
    public String getTitular() { return titular; }
}
