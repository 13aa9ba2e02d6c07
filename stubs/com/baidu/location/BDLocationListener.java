// Stand-in for the location listener: gets each result of a LocationClient request.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
