/*
 * Stand-in for the store's licence service: executeArm always refuses, with the code
 * for "the store's program is not installed".
 */
package com.skt.arm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.skt.arm.aidl.IArmService;

public class ArmService extends Service {
	public static final int ARM_NOT_INSTALLED = -268435436;

	@Override
	public IBinder onBind(Intent intent) {
		return new IArmService.Stub() {
			public int executeArm(String strAppId) {
				return ARM_NOT_INSTALLED;
			}
		};
	}
}
