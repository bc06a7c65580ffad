/*
 * Standalone helpers with no state of their own. Most build strings in a StringBuilder, often
 * while registering a key and class name on a Bouncy Castle ConfigurableProvider. Others run fixed
 * sequences of Compose composer or node-updater calls, or PathBuilder commands. Callers rely on
 * the exact order of appends and calls, and on whether the returned builder is the one passed in
 * or a new one. The suppression lets calls to members Kotlin would otherwise treat as not visible
 * compile.
 */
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
    className: String
) {
    // The OID goes after any text the builder already holds, and the whole text becomes the key;
    // e.g. prefix "P." with OID 1.2.3 registers "P.1.2.3".
    stringBuilder.append(oid)
    configurableProvider.addAlgorithm(stringBuilder.toString(), className)
}

fun runComposable(
    composable: Function2<Composer, Int, Any>,
    composer: Composer,
    changed: Int
): Boolean {
    // The composable runs first, then four replaceable groups, one node and two more groups are
    // closed in that order; each end must match a start made by the caller, or the composer's
    // group nesting breaks.
    composable.invoke(composer, changed)
    composer.endReplaceableGroup()
    composer.endReplaceableGroup()
    composer.endReplaceableGroup()
    composer.endNode()
    composer.endReplaceableGroup()
    composer.endReplaceableGroup()
    // Returns whether a composition trace is in progress, not anything produced by the composable.
    return isTraceInProgress()
}

fun throwIllegalState(
    builder: StringBuilder,
    number: Int,
    first: String,
    second: String,
    third: String
) {
    // The number comes first, then the three strings, after any existing builder content; the
    // method never returns normally.
    builder.append(number)
    builder.append(first)
    builder.append(second)
    builder.append(third)
    throw IllegalStateException(builder.toString())
}

fun updateViewConfiguration(
    companion: ComposeUiNode.Companion,
    composer1: Composer,
    viewConfiguration: ViewConfiguration,
    composer2: Composer,
    composer3: Composer
): SkippableUpdater<ComposeUiNode> {
    // Sets the view configuration through the first composer, marks the second as reusing, and
    // wraps the third for skippable updates.
    Updater<ComposeUiNode>(composer1).set(viewConfiguration, companion.SetViewConfiguration)
    composer2.enableReusing()
    return SkippableUpdater<ComposeUiNode>(composer3)
}

/**
 * The returned builder's current point is already (x, y), so relative commands added next start
 * there.
 */
fun newPathBuilder(x: Float, y: Float): PathBuilder {
    val builder = PathBuilder()
    builder.moveTo(x, y)
    return builder
}

@OptIn(InternalComposeApi::class)
fun consumeDensity(composer: Composer, key: Int): Any {
    // The group opened here stays open; the caller must end it after reading the density.
    composer.startReplaceableGroup(key)
    return composer.consume(LocalDensity)
}

fun concatCharAndString(char: Char, text: String, builder: StringBuilder): String {
    // Text is appended before the character despite the parameter order; e.g. 'x' and "ab" on an
    // empty builder give "abx".
    builder.append(text)
    builder.append(char)
    return builder.toString()
}

fun concatIntAndString(number: Int, text: String, builder: StringBuilder): String {
    builder.append(number)
    builder.append(text)
    return builder.toString()
}

fun concatObjectAndString(value: Any?, prefix: String): String {
    return StringBuilder(prefix).append(value).toString()
}

fun getMmkvString(key: String): String {
    // A missing key yields null, which toString turns into the text "null" rather than an empty
    // string.
    return MMKV.defaultMMKV().decodeString(key).toString()
}

fun concatStrings(first: String, second: String?): String {
    return StringBuilder(first).append(second).toString()
}

fun concatThreeStrings(first: String, second: String, third: String): String {
    return "$first$second$third"
}

fun concatStringAndOid(prefix: String, oid: ASN1ObjectIdentifier): String {
    return StringBuilder(prefix).append(oid).toString()
}

fun appendTwoStrings(builder: StringBuilder, first: String, second: String): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun appendKeyClass(key: Key, builder: StringBuilder, suffix: String): String {
    // The key's runtime class prints as "class " followed by its full name.
    builder.append(key.javaClass)
    builder.append(suffix)
    return builder.toString()
}

fun addAlgorithmAndConcat(
    configurableProvider: ConfigurableProvider,
    key: String,
    className: String,
    prefix: String,
    oid: ASN1ObjectIdentifier
): String {
    configurableProvider.addAlgorithm(key, className)
    return StringBuilder(prefix).append(oid).toString()
}

fun newBuilderWith(text: String): StringBuilder {
    return StringBuilder().append(text)
}

// Fails with an NPE naming the expression when value is null, else returns an empty builder.
fun checkNotNullNewBuilder(value: String?, expression: String): StringBuilder {
    if (value == null) throw NullPointerException("$expression must not be null")
    return StringBuilder()
}

fun addConcatAndBuilder(
    first: String,
    second: String,
    configurableProvider: ConfigurableProvider,
    key: String,
    text: String
): StringBuilder {
    // The registered class name is first and second joined; the returned builder is new, starts
    // with text, and is unrelated to the registration.
    configurableProvider.addAlgorithm(key, first + second)
    return StringBuilder(text)
}

fun appendOidAndAdd(
    builder: StringBuilder,
    oid: ASN1ObjectIdentifier,
    configurableProvider: ConfigurableProvider,
    className: String,
    text: String
): StringBuilder {
    // Registers as appendAlgorithm does, then returns a new builder seeded with text, leaving the
    // passed builder holding the key.
    builder.append(oid)
    configurableProvider.addAlgorithm(builder.toString(), className)
    return StringBuilder(text)
}

fun addAlgorithmAndBuilder(
    configurableProvider: ConfigurableProvider,
    key: String,
    className: String,
    text: String
): StringBuilder {
    configurableProvider.addAlgorithm(key, className)
    return StringBuilder(text)
}

@Throws(IOException::class)
fun decodePrivateKey(
    sequence: ASN1Sequence,
    index: Int,
    privateKeyDecoder: PrivateKeyDecoder,
    algorithmIdentifier: AlgorithmIdentifier
): PrivateKey {
    // The element at that index must be an octet string, or getInstance throws.
    return privateKeyDecoder.generatePrivate(algorithmIdentifier, ASN1OctetString.getInstance(sequence.getObjectAt(index)))
}

/**
 * Any list already stored under key is replaced; the new empty one is returned so the caller fills
 * it in place.
 */
fun putNewList(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<String> {
    val arrayList = ArrayList<String>()
    map[key] = arrayList
    return arrayList
}

fun curveAndGetNodes(
    builder: PathBuilder,
    dx1: Float,
    dy1: Float,
    dx2: Float,
    dy2: Float
): List<PathNode> {
    // Close ends the subpath, and the returned nodes cover every command added to this builder so
    // far.
    builder.reflectiveCurveToRelative(dx1, dy1, dx2, dy2)
    builder.close()
    return builder.nodes
}

fun setMeasureAndDensity(
    companion: ComposeUiNode.Companion,
    composer1: Composer,
    measurePolicy: MeasurePolicy,
    composer2: Composer,
    density: Density
): Function2<ComposeUiNode, LayoutDirection, Unit> {
    // The layout-direction setter is returned without being applied; the caller applies it.
    Updater<ComposeUiNode>(composer1).set(measurePolicy, companion.SetMeasurePolicy)
    Updater<ComposeUiNode>(composer2).set(density, companion.SetDensity)
    return companion.SetLayoutDirection
}

fun lineAndClose(builder: PathBuilder, x: Float, y: Float, dy: Float) {
    builder.lineTo(x, y)
    // The offset is relative to y. For example, lineTo(2, 3) followed by 4 ends at (2, 7).
    builder.verticalLineToRelative(dy)
    builder.close()
}

fun moveHorizontalVertical(
    builder: PathBuilder,
    x: Float,
    y: Float,
    dx: Float,
    dy: Float
) {
    // The two relative lines trace an open L; e.g. start (1, 1) with dx 2 and dy 3 ends at (3, 4).
    builder.moveTo(x, y)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy)
}

fun appendIntStrIntStr(
    builder: StringBuilder,
    firstNumber: Int,
    firstText: String,
    secondNumber: Int,
    secondText: String
) {
    // No separators are added; e.g. 2, "x", 5, "y" appends "2x5y".
    builder.append(firstNumber)
    builder.append(firstText)
    builder.append(secondNumber)
    builder.append(secondText)
}

fun appendFourParts(
    builder: StringBuilder,
    number: Int,
    first: String,
    second: String,
    third: String
) {
    builder.append(number)
    builder.append(first)
    builder.append(second)
    builder.append(third)
}
