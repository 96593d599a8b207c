package com.calldorado.android.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * The SDK's background work queue: a JobIntentService (a job from Android O on, a started service
 * before) whose work all goes under one job id.
 */
public abstract class JobIntentServiceCDO2 extends JobIntentService {
	private static final int JOB_ID = 0x5eed;

	public static void enqueueWork(Context context, Class<?> cls, Intent work) {
		enqueueWork(context, cls, JOB_ID, work);
	}
}
