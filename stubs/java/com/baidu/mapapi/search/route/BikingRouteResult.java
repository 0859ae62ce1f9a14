// Stand-in for Baidu's map search SDK: the answer to a biking route search. The app asks for
// driving routes only, so this type is only named in its listener.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
