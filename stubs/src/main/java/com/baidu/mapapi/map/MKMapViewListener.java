// Local stand-in for the Baidu map SDK's MKMapViewListener: the app only declares a field of this type.
package com.baidu.mapapi.map;

public interface MKMapViewListener {
}
