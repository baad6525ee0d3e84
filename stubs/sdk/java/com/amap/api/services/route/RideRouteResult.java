// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers:
// a cycling route answer. The stand-in computes only drive routes, so it has no content
// (it is a parameter type of RouteSearch.OnRouteSearchListener).
package com.amap.api.services.route;

public class RideRouteResult {
}
