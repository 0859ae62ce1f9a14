// Stand-in for Baidu's map search SDK: the answer to reverse geocoding: the address of the point
// (province, city, district), or an error and none.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final AddressComponent addressDetail;

    ReverseGeoCodeResult(AddressComponent addressDetail) {
        this.addressDetail = addressDetail;
    }

    /** The address as one string, province first; null with an error. */
    public String getAddress() {
        return addressDetail == null ? null
                : addressDetail.province + addressDetail.city + addressDetail.district;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
    }
}
