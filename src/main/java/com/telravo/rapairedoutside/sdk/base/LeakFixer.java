/*
 * Breaks references that system services keep to a Context, so that the context's views can be
 * garbage-collected. clearInputMethodReferences uses reflection to null private view fields of
 * InputMethodManager, then runs two vendor-specific fixes that null an mContext field on services
 * looked up by class name. Reflection failures are printed and ignored. The method returns early
 * only for a null context or a missing InputMethodManager, and in that case the vendor fixes are
 * skipped too.
 */
package com.telravo.rapairedoutside.sdk.base;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telravo.base.log.OcftLogger;

import java.lang.reflect.Field;

public class LeakFixer {
    /**
     * 修复InputMethodManager及三星机型的内存泄露问题
     */
    public static void clearInputMethodReferences(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Private field names are tried in order. A name absent on the running platform throws
        // NoSuchFieldException, which is caught, and the loop moves on.
        String[] refs = new String[]{"mCurRootView",
                "mServedView", "mNextServedView", "mLastSrvView"
        };
        Field field = null;
        Object fieldObj = null;
        for (int i = 0; i < refs.length; i++) {
            try {
                field = imm.getClass().getDeclaredField(refs[i]);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                fieldObj = field.get(imm);
                // Null or non-View values are left as they are.
                if (fieldObj != null && fieldObj instanceof View) {
                    View v = (View) fieldObj;
                    // Only views created from this same context are cleared. The first view that
                    // belongs to another context stops the loop, leaving later fields untouched.
                    if (v.getContext() == context) {
                        // 置空，破坏掉path to gc节点
                        field.set(imm, null);
                    } else {
                        // 不是当前需要释放的context，不能置空
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        fixSemPersonaManager(context);
        fixSemClipboardManager(context);
    }

    /**
     * 解决三星特定机型Context泄露
     */
    private static void fixSemPersonaManager(Context context) {
        try {
            //解决部分三星机型内存泄漏的问题
            if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 获取 SemPersonaManager
                Object semPersonaManager = context.getSystemService(Class.forName("com.samsung.android.knox.SemPersonaManager"));
                // A null service or a missing class lands in the catch blocks.
                // getSystemService(Class) needs API 23, which the version check above ensures.
                Field field_mContext = semPersonaManager.getClass().getDeclaredField("mContext");
                field_mContext.setAccessible(true);
                field_mContext.set(semPersonaManager, null);
                OcftLogger.info("fixSemPersonaManager OK");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 解决三星特定机型SemClipboardManager持有Context导致的泄露
     */
    private static void fixSemClipboardManager(Context context) {
        try {
            if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 获取 SemClipboardManager
                Object semClipboardManager = context.getSystemService(Class.forName("com.samsung.android.content.clipboard.SemClipboardManager"));

                // Applies the same reflective mContext clearing as fixSemPersonaManager, here to
                // the clipboard service.
                Field field_mContext = semClipboardManager.getClass().getDeclaredField("mContext");
                field_mContext.setAccessible(true);
                field_mContext.set(semClipboardManager, null);
                OcftLogger.info("fixSemClipboardManager OK");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
