package core

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import datacollection.DataCollectionSettings
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Supplier

/** A Firebase app; once [deleted] is set its state must not be read. */
class AppInstance(
    @JvmField val name: String?,
    @JvmField val options: FirebaseOptions,
    @JvmField val dataCollection: Supplier<DataCollectionSettings>
) : FirebaseApp() {
    @JvmField
    val deleted = AtomicBoolean()

    fun checkNotDeleted() = check(!deleted.get()) { "FirebaseApp $name was deleted" }
}
