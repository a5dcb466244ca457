// Stand-in for the AMap search SDK's RideRouteResult (riding routes are never requested here).
package com.amap.api.services.route;

public class RideRouteResult {
}
