package kotlinx.android.synthetic.main.layout_lock_pwd_edittext

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.obnevio.R

// The views of layout layout_lock_pwd_edittext that LockPwdEditText uses, as the Kotlin Android
// Extensions plugin made them for a view that holds that layout.

inline val View.et_lock_pwd_edittext: EditText get() = findViewById(R.id.et_lock_pwd_edittext)

inline val View.fl_lock_pwd_et_clear: FrameLayout get() = findViewById(R.id.fl_lock_pwd_et_clear)
