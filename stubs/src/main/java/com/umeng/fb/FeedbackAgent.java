// Stand-in for the feedback SDK's FeedbackAgent (a feedback service, not rebuilt): there are no
// replies to fetch.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }
}
