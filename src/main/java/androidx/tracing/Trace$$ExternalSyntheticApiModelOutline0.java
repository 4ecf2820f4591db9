/*
 * Static helpers that forward to newer Android platform APIs: saving styleable attribute data on a
 * RecyclerView, building a media session remote user record, setting an editor's accepted content
 * MIME types, creating a WebView tracing config builder and wrapping a touch delegate map. No
 * method keeps state, so calls may come in any order, and the overloads of m differ only by their
 * parameters.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.webkit.TracingConfig;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static void m(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static MediaSessionManager.RemoteUserInfo m(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        // The caller's array reference is stored as is, so later changes to that array show
        // through the EditorInfo.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static TracingConfig.Builder m() {
        // Each call returns a new builder.
        return new TracingConfig.Builder();
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }
}
