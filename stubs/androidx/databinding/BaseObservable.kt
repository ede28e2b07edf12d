// Stand-in for androidx.databinding's BaseObservable (the data-binding runtime, which the registry here
// does not serve): an object that tells its listeners which property changed.
package androidx.databinding

open class BaseObservable {
    fun interface OnPropertyChangedCallback {
        fun onPropertyChanged(sender: BaseObservable, propertyId: Int)
    }

    private val callbacks = mutableListOf<OnPropertyChangedCallback>()

    fun addOnPropertyChangedCallback(callback: OnPropertyChangedCallback) {
        callbacks += callback
    }

    fun removeOnPropertyChangedCallback(callback: OnPropertyChangedCallback) {
        callbacks -= callback
    }

    /**
     * Unlike the library's BaseObservable, this stub has no notifyChange().
     */
    fun notifyPropertyChanged(fieldId: Int) {
        callbacks.toList().forEach { it.onPropertyChanged(this, fieldId) }
    }
}
