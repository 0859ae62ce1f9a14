// Stand-in for Baidu's map search SDK: the answer to forward geocoding. The app asks only for
// reverse geocoding, so this type is only named in its listener.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
