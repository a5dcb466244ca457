// Stand-in for the AMap search SDK's WalkRouteResult (walking routes are never requested here).
package com.amap.api.services.route;

public class WalkRouteResult {
}
