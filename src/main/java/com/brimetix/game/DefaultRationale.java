/*
 * Skips any explanation to the user and goes straight on with the permission request by calling
 * executor.execute().
 */
package com.brimetix.game;

import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * <p>
 * 默认不提示用户权限.
 * </p>
 */

final class DefaultRationale implements Rationale {

    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        executor.execute();
    }

}
