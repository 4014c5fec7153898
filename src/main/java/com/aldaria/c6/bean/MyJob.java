package com.aldaria.c6.bean;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

/**
 * A queue slot for one BLE write. The write itself runs in the AsyncAddCallback that UartService
 * passes with the job, so the job does nothing when it runs. It is not persistent.
 */
public class MyJob extends Job {

    public MyJob(String tag) {
        super(new Params(1).addTags(tag));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
