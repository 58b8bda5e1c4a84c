// Stand-in for androidx.databinding:viewbinding's ViewBinding, which no registry here serves:
// only the member that the binding classes in databinding/ implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
