// Stand-in for the Zhima credit SDK's ICreditListener: the app's callback for a Zhima authorization.
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.os.Bundle;

public interface ICreditListener {
    void onComplete(Bundle result);

    void onError(Bundle errInfo);

    void onCancel();
}
