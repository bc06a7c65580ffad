/*
 * Supplies a brand-new empty ArrayList on every call, from either of two shared instances.
 */
package app.collections

class ArrayListSupplier private constructor(private val variant: Int) : () -> ArrayList<Any?> {
    companion object {
        val arrayListSupplierA = ArrayListSupplier(0)
        val arrayListSupplierB = ArrayListSupplier(1)
    }

    override fun invoke(): ArrayList<Any?> = ArrayList()
}
