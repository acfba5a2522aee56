package com.jalretia.zextrasauth.databinding

import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/**
 * Two-way text binding: the input shows the value and writes what is typed back to it.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : String?> EditText.bindText(lifecycleOwner: LifecycleOwner, data: MutableLiveData<T>) {
    data.observe(lifecycleOwner) { if (it != text.toString()) setText(it) }
    doAfterTextChanged { data.value = it.toString() as T }
}
