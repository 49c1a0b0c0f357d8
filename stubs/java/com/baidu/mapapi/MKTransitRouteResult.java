package com.baidu.mapapi;

/**
 * Stand-in type of the map service (not the vendor's code). This host does no route, bus line,
 * POI or suggestion search, so the type carries nothing; it lets listeners name it.
 */
public class MKTransitRouteResult {
}
