package com.jalretia.zextrasauth.databinding

import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.viewbinding.ViewBinding

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * Two-way text binding: the input shows the value and writes what is typed back to it.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : String?> EditText.bindText(lifecycleOwner: LifecycleOwner, data: MutableLiveData<T>) {
    data.observe(lifecycleOwner) { if (it != text.toString()) setText(it) }
    doAfterTextChanged { data.value = it.toString() as T }
}

/**
 * What the four screens' bindings share: set the view models and the lifecycle owner in any order,
 * and the views are bound once all are set.
 */
abstract class AuthBinding(private val rootView: View) : ViewBinding {
    var lifecycleOwner: LifecycleOwner? by bound()

    override fun getRoot(): View = rootView

    protected fun <T> bound(): ReadWriteProperty<Any?, T?> = Delegates.observable(null) { _, _, _ -> bind() }

    protected abstract fun bind()
}
