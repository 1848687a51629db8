# Servidor de pruebas: sustituye a la API web propia de la app (guardias, firmada con HMAC)
# y a los servicios de Google Places / Geocoding, para tests y ejecuciones locales.
# Uso: python3 stubs/server.py [puerto]   (por defecto 18089, escucha en 127.0.0.1)
# Todas las respuestas se calculan a partir de la peticion y de stubs/datos.json:
#   - Posicion con guardias cerca: centro de Teruel (40.3440, -1.1069), localidad 4401.
#   - Localidad sin farmacias: 4403 Albarracin; en (40.4083, -1.4440) no hay guardias
#     propias pero si dos lugares de Places.
#   - Farmacia sin coordenadas: Id 402 (Calatayud).
import base64
import hashlib
import hmac
import json
import math
import os
import sys
import unicodedata
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

RUTA_DATOS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "datos.json")
with open(RUTA_DATOS, encoding="utf-8") as f:
    DATOS = json.load(f)

PREFIJO_API = "/guardias/api/"
CLAVE_NO_VALIDA = {"error_message": "La clave de la API no es válida.", "results": [], "status": "REQUEST_DENIED"}


def distancia_km(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(a))


def localidades():
    for prov in DATOS["provincias"]:
        for loc in prov["localidades"]:
            yield prov, loc


def hora(texto):
    h, m = texto.split(":")
    return timedelta(hours=int(h), minutes=int(m))


def fecha_json(dt):
    return dt.strftime("%Y-%m-%dT%H:%M:%S") + ".000"


def guardias(loc, desde, hasta):
    """Guardias del turno de la localidad que se solapan con [desde, hasta], como (inicio, fin, farmacia)."""
    farmacias, turnos = loc["farmacias"], loc["turnos"]
    if not farmacias:
        return []
    res = []
    for d in range(desde.date().toordinal() - 1, hasta.date().toordinal() + 1):
        dia = datetime.combine(date.fromordinal(d), datetime.min.time())
        for k, turno in enumerate(turnos):
            inicio = dia + hora(turno["inicio"])
            fin = dia + timedelta(days=turno.get("dias", 0)) + hora(turno["fin"])
            if inicio <= hasta and fin >= desde:
                res.append((inicio, fin, farmacias[(d * len(turnos) + k) % len(farmacias)]))
    return res


def guardia_json(prov, loc, inicio, fin, f):
    return {"Id": f["id"], "NombreFarmacia": f["nombre"], "Localidad": loc["nombre"],
            "Provincia": prov["nombre"], "DireccionFarmacia": f["direccion"],
            "CodigoPostal": f["cp"], "Telefono": f["telefono"],
            "FechaInicio": fecha_json(inicio), "FechaFin": fecha_json(fin),
            "Observaciones": f["observaciones"], "Latitud": f["lat"], "Longitud": f["lng"]}


def normaliza(texto):
    texto = unicodedata.normalize("NFD", texto.lower())
    texto = "".join(c for c in texto if not unicodedata.combining(c))
    return " ".join(texto.replace("s/n", " ").split())


def direcciones_conocidas():
    """(calle, direccion completa, cp, localidad, lat, lng) de farmacias con coordenadas y lugares."""
    for prov, loc in localidades():
        for f in loc["farmacias"]:
            if f["lat"] is not None:
                yield (f["direccion"].split(",")[0], f["direccion"] + ", " + loc["nombre"],
                       f["cp"], loc["nombre"], f["lat"], f["lng"])
    for l in DATOS["lugares"]:
        calle, _, pueblo = l["vicinity"].rpartition(",")
        yield calle, l["vicinity"], l["cp"], pueblo.strip(), l["lat"], l["lng"]


def periodos(horario):
    res = []
    for dias, tramos in horario.items():
        primero, _, ultimo = dias.partition("-")
        for dia in range(int(primero), int(ultimo or primero) + 1):
            for abre, cierra in tramos:
                res.append({"open": {"day": dia, "time": abre}, "close": {"day": dia, "time": cierra}})
    return res


class Manejador(BaseHTTPRequestHandler):
    def log_message(self, formato, *args):
        pass

    def responder(self, codigo, cuerpo):
        if isinstance(cuerpo, str):
            datos, tipo = cuerpo.encode("utf-8"), "text/plain; charset=utf-8"
        else:
            datos, tipo = json.dumps(cuerpo, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8"
        self.send_response(codigo)
        self.send_header("Content-Type", tipo)
        self.send_header("Content-Length", str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)

    def do_GET(self):
        url = urlsplit(self.path)
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            if url.path.startswith(PREFIJO_API):
                if not self.firma_valida():
                    return self.responder(401, "Firma no válida")
                self.api_propia(url.path[len(PREFIJO_API):].strip("/").split("/"), params)
            elif url.path.startswith("/maps/api/"):
                self.google(url.path, params)
            else:
                self.responder(404, "No encontrado")
        except (KeyError, ValueError):
            self.responder(400, "Parámetros no válidos")

    def firma_valida(self):
        usuario = self.headers.get("X-CUSTOM-USER-ID")
        firma = self.headers.get("X-CUSTOM-SIGNATURE")
        fecha = self.headers.get("Date")
        tipo = self.headers.get("content-type")
        clave = DATOS["usuarios"].get(usuario or "")
        if None in (clave, firma, fecha, tipo):
            return False
        # En un GET el tipo de contenido no entra en la firma
        mensaje = "GET" + "http://" + self.headers.get("Host", "") + self.path + fecha
        esperada = base64.b64encode(hmac.new(clave.encode("utf-8"), mensaje.encode("utf-8"),
                                             hashlib.sha256).digest()).decode("ascii")
        return hmac.compare_digest(esperada, firma)

    def api_propia(self, partes, params):
        if partes == ["Provincias"]:
            return self.responder(200, {"Provincias": [{"Id": p["id"], "Nombre": p["nombre"]}
                                                       for p in DATOS["provincias"]]})
        if len(partes) == 3 and partes[0] == "Provincias" and partes[2] == "Localidades":
            locs = [{"Id": l["id"], "Nombre": l["nombre"]} for p, l in localidades() if str(p["id"]) == partes[1]]
            return self.responder(200, {"Localidades": locs})
        if len(partes) == 3 and partes[0] == "Localidades" and partes[2] == "FarmaciasGuardia":
            desde = datetime.strptime(params["inicio"], "%Y%m%d%H%M%S")
            hasta = datetime.strptime(params["fin"], "%Y%m%d%H%M%S")
            res = [(g[0], guardia_json(p, l, *g)) for p, l in localidades() if str(l["id"]) == partes[1]
                   for g in guardias(l, desde, hasta)]
            res.sort(key=lambda r: r[0])
            return self.responder(200, {"FarmaciasGuardia": [r[1] for r in res]})
        if partes == ["FarmaciasGuardia", "Cercanas"]:
            lat, lng = float(params["latitud"]), float(params["longitud"])
            ahora = datetime.now().replace(microsecond=0)
            res = []
            for p, l in localidades():
                for g in guardias(l, ahora, ahora):
                    f = g[2]
                    if f["lat"] is not None:
                        km = distancia_km(lat, lng, f["lat"], f["lng"])
                        if km <= DATOS["radio_km"]:
                            res.append((km, guardia_json(p, l, *g)))
            res.sort(key=lambda r: r[0])
            return self.responder(200, {"FarmaciasGuardia": [r[1] for r in res]})
        self.responder(404, "No encontrado")

    def google(self, ruta, params):
        if ruta == "/maps/api/geocode/json":
            return self.geocodificar(params.get("address", ""))
        if params.get("key") != DATOS["clave_google"]:
            return self.responder(200, CLAVE_NO_VALIDA)
        if ruta == "/maps/api/place/nearbysearch/json":
            lat, lng = (float(x) for x in params["location"].split(","))
            cerca = []
            for l in DATOS["lugares"]:
                km = distancia_km(lat, lng, l["lat"], l["lng"])
                if km <= DATOS["radio_km"]:
                    cerca.append((km, {"place_id": l["place_id"], "name": l["nombre"], "vicinity": l["vicinity"],
                                       "geometry": {"location": {"lat": l["lat"], "lng": l["lng"]}}}))
            cerca.sort(key=lambda r: r[0])
            return self.responder(200, {"results": [r[1] for r in cerca],
                                        "status": "OK" if cerca else "ZERO_RESULTS"})
        if ruta == "/maps/api/place/details/json":
            for l in DATOS["lugares"]:
                if l["place_id"] == params.get("placeid"):
                    pueblo = l["vicinity"].rpartition(",")[2].strip()
                    return self.responder(200, {"result": {
                        "place_id": l["place_id"], "name": l["nombre"],
                        "formatted_phone_number": l["telefono"],
                        "address_components": [
                            {"long_name": l["cp"], "short_name": l["cp"], "types": ["postal_code"]},
                            {"long_name": pueblo, "short_name": pueblo, "types": ["locality", "political"]}],
                        "opening_hours": {"periods": periodos(l["horario"])}}, "status": "OK"})
            return self.responder(200, {"status": "NOT_FOUND"})
        self.responder(404, "No encontrado")

    def geocodificar(self, direccion):
        consulta = normaliza(direccion)
        calle_consulta = normaliza(direccion.split(",")[0])
        res = []
        for calle, completa, cp, pueblo, lat, lng in direcciones_conocidas():
            calle = normaliza(calle)
            if calle_consulta and (calle in consulta or calle_consulta in calle):
                comps = [{"long_name": cp, "short_name": cp, "types": ["postal_code"]}] if cp else []
                comps.append({"long_name": pueblo, "short_name": pueblo, "types": ["locality", "political"]})
                res.append({"address_components": comps, "formatted_address": completa + ", España",
                            "geometry": {"location": {"lat": lat, "lng": lng}}})
        self.responder(200, {"results": res, "status": "OK" if res else "ZERO_RESULTS"})


if __name__ == "__main__":
    puerto = int(sys.argv[1]) if len(sys.argv) > 1 else 18089
    ThreadingHTTPServer(("127.0.0.1", puerto), Manejador).serve_forever()
