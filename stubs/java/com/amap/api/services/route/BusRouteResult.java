// Stand-in for the AMap search SDK's BusRouteResult (bus routes are never requested here).
package com.amap.api.services.route;

public class BusRouteResult {
}
