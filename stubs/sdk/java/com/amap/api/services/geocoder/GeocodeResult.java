// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers:
// the answer to an address-to-point query. The stand-in makes no such queries (nothing in the app
// asks for one yet), so it has no content.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
