@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

import com.tencent.mmkv.MMKV

import crypto.PrivateKeyDecoder

import java.io.IOException
import java.security.Key
import java.security.PrivateKey

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.jcajce.provider.config.ConfigurableProvider

fun appendAlgorithm(
    stringBuilder: StringBuilder,
    oid: ASN1ObjectIdentifier,
    configurableProvider: ConfigurableProvider,
    str: String
) {
    // The builder keeps its earlier text and now also ends with the OID. For example, "P." and
    // 1.2.3 register under "P.1.2.3".
    stringBuilder.append(oid)
    configurableProvider.addAlgorithm(stringBuilder.toString(), str)
}

fun runComposable(
    composable: Function2<Composer, Int, Any>,
    composer: Composer,
    i: Int
): Boolean {
    // Each end call must pair with a start made before this call, innermost first. The node end
    // falls between the third and fourth group ends, so the starts must nest the same way.
    composable.invoke(composer, i)
    composer.endReplaceableGroup()
    composer.endReplaceableGroup()
    composer.endReplaceableGroup()
    composer.endNode()
    composer.endReplaceableGroup()
    composer.endReplaceableGroup()
    return isTraceInProgress()
}

fun throwIllegalState(
    builder1: StringBuilder,
    int0: Int,
    str: String,
    str2: String,
    str3: String
) {
    builder1.append(int0)
    builder1.append(str)
    builder1.append(str2)
    builder1.append(str3)
    // This function never returns normally. The message is the number followed by the three
    // strings.
    throw IllegalStateException(builder1.toString())
}

fun updateViewConfiguration(
    companion: ComposeUiNode.Companion,
    composer1: Composer,
    viewConfiguration: ViewConfiguration,
    composer2: Composer,
    composer3: Composer
): SkippableUpdater<ComposeUiNode> {
    // The three composers are used separately: the setting goes through the first, reuse is
    // enabled on the second, and the updater wraps the third.
    Updater<ComposeUiNode>(composer1).set(viewConfiguration, companion.SetViewConfiguration)
    composer2.enableReusing()
    return SkippableUpdater<ComposeUiNode>(composer3)
}

fun newPathBuilder(x: Float, y: Float): PathBuilder {
    val builder = PathBuilder()
    builder.moveTo(x, y)
    return builder
}

@OptIn(InternalComposeApi::class)
fun consumeDensity(composer: Composer, i: Int): Any {
    // The group opened here stays open and must be ended by the caller.
    composer.startReplaceableGroup(i)
    return composer.consume(LocalDensity)
}

fun concatCharAndString(char: Char, str: String, builder1: StringBuilder): String {
    // The string is appended before the char, after whatever the builder already held.
    builder1.append(str)
    builder1.append(char)
    return builder1.toString()
}

fun concatIntAndString(int0: Int, str: String, builder1: StringBuilder): String {
    builder1.append(int0)
    builder1.append(str)
    return builder1.toString()
}

fun concatObjectAndString(obj: Any?, str: String): String {
    return StringBuilder(str).append(obj).toString()
}

fun getMmkvString(key: String): String {
    // When the key is missing, decodeString gives null and the result is the text "null".
    return MMKV.defaultMMKV().decodeString(key).toString()
}

fun concatStrings(str1: String, str2: String?): String {
    // A null second argument is appended as "null".
    return StringBuilder(str1).append(str2).toString()
}

fun concatThreeStrings(str1: String, str2: String, str3: String): String {
    return "$str1$str2$str3"
}

fun concatStringAndOid(str: String, obj: ASN1ObjectIdentifier): String {
    return StringBuilder(str).append(obj).toString()
}

fun appendTwoStrings(builder1: StringBuilder, str: String, str2: String): String {
    builder1.append(str)
    builder1.append(str2)
    return builder1.toString()
}

fun appendKeyClass(key: Key, builder1: StringBuilder, str: String): String {
    builder1.append(key.javaClass)
    builder1.append(str)
    return builder1.toString()
}

fun addAlgorithmAndConcat(
    configurableProvider: ConfigurableProvider,
    str: String,
    str2: String,
    str3: String,
    obj: ASN1ObjectIdentifier
): String {
    configurableProvider.addAlgorithm(str, str2)
    return StringBuilder(str3).append(obj).toString()
}

fun newBuilderWith(str1: String): StringBuilder {
    return StringBuilder().append(str1)
}

// Fails with an NPE naming the expression when str1 is null, else returns an empty builder.
fun checkNotNullNewBuilder(str1: String?, str2: String): StringBuilder {
    if (str1 == null) throw NullPointerException("$str2 must not be null")
    return StringBuilder()
}

fun addConcatAndBuilder(
    str1: String,
    str2: String,
    configurableProvider: ConfigurableProvider,
    str: String,
    str4: String
): StringBuilder {
    // Both parts are joined with no separator, for example "a" and "b" give "ab". The returned
    // builder is new.
    configurableProvider.addAlgorithm(str, str1 + str2)
    return StringBuilder(str4)
}

fun appendOidAndAdd(
    builder1: StringBuilder,
    oid: ASN1ObjectIdentifier,
    configurableProvider: ConfigurableProvider,
    str: String,
    str3: String
): StringBuilder {
    builder1.append(oid)
    configurableProvider.addAlgorithm(builder1.toString(), str)
    return StringBuilder(str3)
}

fun addAlgorithmAndBuilder(
    configurableProvider: ConfigurableProvider,
    str: String,
    str2: String,
    str3: String
): StringBuilder {
    configurableProvider.addAlgorithm(str, str2)
    return StringBuilder(str3)
}

@Throws(IOException::class)
fun decodePrivateKey(
    sequence: ASN1Sequence,
    i: Int,
    privateKeyDecoder: PrivateKeyDecoder,
    algorithmIdentifier: AlgorithmIdentifier
): PrivateKey {
    // The element at index i must be an octet string, or getInstance throws.
    return privateKeyDecoder.generatePrivate(algorithmIdentifier, ASN1OctetString.getInstance(sequence.getObjectAt(i)))
}

fun putNewList(hashMap: MutableMap<Any?, Any?>, obj: Any?): ArrayList<String> {
    val arrayList = ArrayList<String>()
    // Any list already stored under this key is replaced.
    hashMap[obj] = arrayList
    return arrayList
}

fun curveAndGetNodes(
    builder1: PathBuilder,
    f: Float,
    f2: Float,
    f3: Float,
    f4: Float
): List<PathNode> {
    builder1.reflectiveCurveToRelative(f, f2, f3, f4)
    builder1.close()
    // The returned nodes include everything built before the curve, closed after it.
    return builder1.nodes
}

fun setMeasureAndDensity(
    companion: ComposeUiNode.Companion,
    composer1: Composer,
    measurePolicy: MeasurePolicy,
    composer2: Composer,
    density: Density
): Function2<ComposeUiNode, LayoutDirection, Unit> {
    Updater<ComposeUiNode>(composer1).set(measurePolicy, companion.SetMeasurePolicy)
    Updater<ComposeUiNode>(composer2).set(density, companion.SetDensity)
    // The layout direction setter is returned, not applied.
    return companion.SetLayoutDirection
}

fun lineAndClose(builder1: PathBuilder, f: Float, f2: Float, f3: Float) {
    builder1.lineTo(f, f2)
    // The offset is relative to f2. For example, lineTo(2, 3) followed by 4 ends at (2, 7).
    builder1.verticalLineToRelative(f3)
    builder1.close()
}

fun moveHorizontalVertical(
    builder1: PathBuilder,
    f: Float,
    f2: Float,
    f3: Float,
    f4: Float
) {
    // The path is left open. For example, moving to (1, 1), then 3 across and 2 down, ends at (4,
    // 3).
    builder1.moveTo(f, f2)
    builder1.horizontalLineToRelative(f3)
    builder1.verticalLineToRelative(f4)
}

fun appendIntStrIntStr(
    builder1: StringBuilder,
    int0: Int,
    str: String,
    int2: Int,
    str3: String
) {
    builder1.append(int0)
    builder1.append(str)
    builder1.append(int2)
    builder1.append(str3)
}

fun appendFourParts(
    builder1: StringBuilder,
    int0: Int,
    str: String,
    str2: String,
    str3: String
) {
    builder1.append(int0)
    builder1.append(str)
    builder1.append(str2)
    builder1.append(str3)
}
