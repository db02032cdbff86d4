// Stand-in for the app store's billing service, which cannot be reached here: it answers that Pro
// was not bought. Only a test's own call records a purchase.
package net.zalrolix.videoeditor.license

class AppStore {
    private var proPurchased = false

    fun ownsPro(): Boolean = proPurchased

    fun recordPurchaseForTest() {
        proPurchased = true
    }
}
