/*
 * What an instance does depends on the constructor used. With an OffsetMapping stored in data, the
 * two mapping methods forward to it and check each result against originalLength and
 * transformedLength. Other constructors fill data with a grid of polynomial rows sized by a
 * parameter set. fillBytes samples that grid from a seed, and the multiplyAccumulate methods
 * combine it with a vector. The mode field picks the sampling path in fillBytes, so the grid's
 * element types must match the mode chosen.
 */
package app.layout;

import org.bouncycastle.crypto.digests.SHAKEDigest;

public final class OffsetMapper implements androidx.compose.ui.text.input.OffsetMapping {
    /**
     * Selects the branch taken in fillBytes: only 1 has its own path, and every other value falls
     * to the SHAKE path.
     */
    public final int mode;
    /**
     * Holds the delegate mapping, a PolyArray row array, a byte matrix, an OffsetMapper array or
     * null, depending on the constructor.
     */
    public final Object data;
    public int originalLength;
    public int transformedLength;

    @Override
    public int originalToTransformed(int offset) {
        int originalToTransformed = ((androidx.compose.ui.text.input.OffsetMapping) data).originalToTransformed(offset);
        // Only offsets inside [0, originalLength] are checked; anything outside is returned from
        // the delegate unchecked. Example: with originalLength 5 and transformedLength 7, mapping
        // 3 to 9 throws, while mapping 6 to 9 is returned.
        if (offset >= 0 && offset <= originalLength) {
            int length = this.transformedLength;
            int mapped = originalToTransformed;
            if (mapped < 0 || mapped > length) {
                String message = androidx.activity.a_2.q(util.LayoutUtils.describeMapping(offset, mapped,
                        "OffsetMapping.originalToTransformed returned invalid mapping: ", " -> ",
                        " is not in range of transformed text [0, "), length, ']');
                throw new IllegalStateException(message);
            }
        }
        return originalToTransformed;
    }

    @Override
    public int transformedToOriginal(int offset) {
        int transformedToOriginal = ((androidx.compose.ui.text.input.OffsetMapping) data).transformedToOriginal(offset);
        // Mirror of the forward check with the lengths swapped: inputs in [0, transformedLength]
        // must map into [0, originalLength].
        if (offset >= 0 && offset <= transformedLength) {
            int length = originalLength;
            int mapped = transformedToOriginal;
            if (mapped < 0 || mapped > length) {
                String message = androidx.activity.a_2.q(util.LayoutUtils.describeMapping(offset, mapped,
                        "OffsetMapping.transformedToOriginal returned invalid mapping: ", " -> ",
                        " is not in range of original text [0, "), length, ']');
                throw new IllegalStateException(message);
            }
        }
        return transformedToOriginal;
    }

    public OffsetMapper(lattice.ParameterSet parameterSet) {
        mode = 1;
        originalLength = parameterSet.count;
        transformedLength = parameterSet.size;
        // One PolyArray per row, so originalLength counts the rows and transformedLength the
        // polynomials in each.
        data = new polyvec.PolyArray[originalLength];
        for (int i = 0; i < originalLength; i++) {
            ((polyvec.PolyArray[]) data)[i] = new polyvec.PolyArray(parameterSet);
        }
    }

    // The byte parameter only selects this overload.
    public OffsetMapper(lattice.ParameterSet parameterSet, byte marker) {
        // Mode 3 is not 1, so fillBytes takes the SHAKE path for this grid.
        mode = 3;
        originalLength = parameterSet.count;
        transformedLength = parameterSet.size;
        data = new polyvec.PolyArray[originalLength];
        for (int i = 0; i < originalLength; i++) {
            ((polyvec.PolyArray[]) data)[i] = new polyvec.PolyArray(parameterSet, (byte) 0);
        }
    }

    /**
     * For each row i, accumulates a row-times-vector sum into polyContainer's polynomial i.
     * polyContainer must hold at least originalLength polynomials, and polyArray at least
     * parameterSet.size.
     */
    public void multiplyAccumulate(container.PolyContainer polyContainer, polyvec.PolyArray polyArray) {
        for (int i = 0; i < originalLength; i++) {
            polynomial.Poly poly = ((polynomial.Poly[]) polyContainer.polys)[i];
            polyvec.PolyArray row = ((polyvec.PolyArray[]) data)[i];
            lattice.ParameterSet parameterSet = (lattice.ParameterSet) poly.parameters;
            int[] allows = new int[256];
            int blockSize = ((lattice.Sampler) parameterSet.sampler).blockSize;
            int blockCount = (blockSize + 767) / blockSize;
            // Column 0 is handled by multiplyInto on the accumulator, so the loop below starts at
            // column 1.
            poly.multiplyInto(((polynomial.Poly[]) row.polys)[0], ((polynomial.Poly[]) polyArray.polys)[0]);
            for (int i2 = 1; i2 < parameterSet.size; i2++) {
                polynomial.Poly left = ((polynomial.Poly[]) row.polys)[i2];
                polynomial.Poly right = ((polynomial.Poly[]) polyArray.polys)[i2];
                for (int i3 = 0; i3 < 256; i3++) {
                    // Each coefficient pair is multiplied as a long so the product cannot overflow
                    // int before Reduction.reduce; allows is reused for every column.
                    allows[i3] = lattice.Reduction.reduce((long) ((int[]) left.coefficients)[i3] * ((int[]) right.coefficients)[i3]);
                }
                for (int i4 = 0; i4 < 256; i4++) {
                    int[] coefficients = (int[]) poly.coefficients;
                    coefficients[i4] = coefficients[i4] + allows[i4];
                }
            }
        }
    }

    public OffsetMapper(int i, int i2) {
        mode = 5;
        data = null;
        originalLength = i;
        // Only the low three bits of i2 are kept and 0 becomes 8, so transformedLength is always 1
        // to 8; for example, 11 gives 3 and 16 gives 8.
        i2 &= 7;
        transformedLength = i2 == 0 ? 8 : i2;
    }

    public OffsetMapper(org.bouncycastle.pqc.crypto.picnic.d picnicParams) {
        mode = 2;
        data = new byte[picnicParams.n][picnicParams.i];
        // With originalLength 0, the loops in fillBytes and multiplyAccumulate do no work for this
        // instance.
        originalLength = 0;
        transformedLength = -1;
    }

    /**
     * Stores everything as given; for the mapping methods to work, obj must be an OffsetMapping,
     * since both cast data to it.
     */
    public OffsetMapper(int i, int i2, int i3, Object obj) {
        mode = i3;
        data = obj;
        originalLength = i;
        transformedLength = i2;
    }

    /**
     * Same sum as multiplyAccumulate, but over GfPoly values and reduced with ModMath.reduce.
     */
    public void multiplyAccumulateKeyed(container.PolyContainer polyContainer, polyvec.PolyArray polyArray) {
        for (int i = 0; i < originalLength; i++) {
            hashed.GfPoly gfPoly = ((hashed.GfPoly[]) polyContainer.polys)[i];
            polyvec.PolyArray row = ((polyvec.PolyArray[]) data)[i];
            lattice.ParameterSet parameterSet = (lattice.ParameterSet) gfPoly.parameters;
            int[] allows = new int[256];
            ((org.bouncycastle.pqc.crypto.gemss.h) parameterSet.sampler).getClass();
            gfPoly.multiplyInto(((hashed.GfPoly[]) row.polys)[0], ((hashed.GfPoly[]) polyArray.polys)[0]);
            for (int i2 = 1; i2 < parameterSet.size; i2++) {
                hashed.GfPoly left = ((hashed.GfPoly[]) row.polys)[i2];
                hashed.GfPoly right = ((hashed.GfPoly[]) polyArray.polys)[i2];
                for (int i3 = 0; i3 < 256; i3++) {
                    allows[i3] = arith.ModMath.reduce((long) ((int[]) left.coefficients)[i3] * ((int[]) right.coefficients)[i3]);
                }
                for (int i4 = 0; i4 < 256; i4++) {
                    int[] coefficients = (int[]) gfPoly.coefficients;
                    coefficients[i4] = coefficients[i4] + allows[i4];
                }
            }
        }
    }

    public OffsetMapper() {
        this.mode = 5;
        // Starts with 256 empty slots and zero lengths, so fillBytes on a fresh instance loops
        // over nothing.
        this.data = new OffsetMapper[256];
        this.originalLength = 0;
        this.transformedLength = 0;
    }

    /**
     * Gives each grid position (i, i2) its own 16-bit nonce, (i << 8) + i2; for example, row 2,
     * column 3 gets 515. Each polynomial keeps taking bytes until sampleCoefficients has accepted
     * all 256 coefficients.
     */
    public void fillBytes(byte[] seed) {
        Object source = this.data;
        switch (this.mode) {
            case 1:
                for (int i = 0; i < this.originalLength; i++) {
                    for (int i2 = 0; i2 < this.transformedLength; i2++) {
                        polynomial.Poly poly = ((polynomial.Poly[]) ((polyvec.PolyArray[]) source)[i].polys)[i2];
                        lattice.Sampler sampler = (lattice.Sampler) poly.sampler;
                        int bufferLength = poly.blockCount * sampler.blockSize;
                        // The two spare bytes hold up to two leftover bytes moved to the front, so
                        // a later squeeze of blockSize bytes at offset leftover still fits while
                        // blockCount is at least 1.
                        byte[] buffer = new byte[bufferLength + 2];
                        sampler.absorb(seed, (short) ((i << 8) + i2));
                        sampler.squeeze(0, bufferLength, buffer);
                        int count = polynomial.Poly.sampleCoefficients(poly, 0, 256, buffer, bufferLength);
                        while (count < 256) {
                            // Move the bytes of an incomplete 3-byte group to the front before squeezing more
                            int leftover = bufferLength % 3;
                            int i3 = 0;
                            while (i3 < leftover) {
                                buffer[i3] = buffer[(bufferLength - leftover) + i3];
                                i3++;
                            }
                            int blockSize = sampler.blockSize;
                            sampler.squeeze(leftover, blockSize, buffer);
                            // From here on, the buffer holds only the carried bytes plus one fresh
                            // block, and the next leftover comes from that length.
                            bufferLength = blockSize + leftover;
                            count += polynomial.Poly.sampleCoefficients(poly, count, 256 - count, buffer, bufferLength);
                        }
                    }
                }
                return;
            default:
                for (int i4 = 0; i4 < this.originalLength; i4++) {
                    for (int i5 = 0; i5 < this.transformedLength; i5++) {
                        hashed.GfPoly gfPoly = ((hashed.GfPoly[]) ((polyvec.PolyArray[]) source)[i4].polys)[i5];
                        org.bouncycastle.pqc.crypto.gemss.h hash = (org.bouncycastle.pqc.crypto.gemss.h) gfPoly.hash;
                        short nonce = (short) ((i4 << 8) + i5);
                        hash.getClass();
                        byte[] buffer = new byte[842];
                        SHAKEDigest shake = (SHAKEDigest) hash.b;
                        // The same digest object is reused for every polynomial, so it is reset
                        // before this seed and nonce are absorbed.
                        shake.reset();
                        // The nonce is absorbed low byte first.
                        byte[] nonceBytes = {(byte) nonce, (byte) (nonce >> 8)};
                        shake.update(seed, 0, seed.length);
                        shake.update(nonceBytes, 0, 2);
                        // doOutput keeps the SHAKE output running, so each later call continues
                        // the same stream instead of restarting it.
                        shake.doOutput(buffer, 0, 840);
                        int count = hashed.GfPoly.sampleCoefficients(gfPoly, 0, 256, buffer, 840);
                        while (count < 256) {
                            // 840 is a multiple of 3, so leftover is always 0 here and each extra
                            // 168-byte output is written from the start of the buffer.
                            int leftover = 840 % 3;
                            int i7 = 0;
                            while (i7 < leftover) {
                                buffer[i7] = buffer[(840 - leftover) + i7];
                                i7++;
                            }
                            shake.doOutput(buffer, leftover, 168);
                            count += hashed.GfPoly.sampleCoefficients(gfPoly, count, 256 - count, buffer, leftover + 168);
                        }
                    }
                }
        }
    }
}
