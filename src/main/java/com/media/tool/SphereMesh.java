package com.media.tool;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A latitude/longitude sphere for drawing an equirectangular picture from inside. Vertices are
 * interleaved x, y, z, u, v floats in one direct buffer; u runs once around the sphere and v from
 * the first pole to the last ring. Indices are unsigned shorts in client-side buffers, split by
 * rows into the requested number of parts, for glDrawElements(GL_TRIANGLES).
 *
 * extent is the share of the pole-to-pole span that the mesh covers, starting at the top pole:
 * 1 is the whole sphere, 0.075 a small cap. A negative extent makes the same cap at the bottom
 * pole, mirrored, so its triangles wind the other way. Seen from inside, triangles of a positive
 * extent wind clockwise once the renderer flips y.
 */
public class SphereMesh {
    private static final int FLOATS_PER_VERTEX = 5;

    private final FloatBuffer mVertices;
    private final int[] mIndexCounts;
    private final Buffer[] mIndexOffsets;

    public SphereMesh(int bands, float centerX, float centerY, float centerZ, float radius,
                      int parts, float extent) {
        int rows = bands;
        int cols = bands;
        // Every index must fit in an unsigned short.
        if ((rows + 1) * (cols + 1) > 65536) {
            throw new IllegalArgumentException("too many bands: " + bands);
        }
        float span = (float) Math.PI * Math.min(1f, Math.abs(extent));
        float ySign = extent < 0 ? -1f : 1f;

        float[] v = new float[(rows + 1) * (cols + 1) * FLOATS_PER_VERTEX];
        int k = 0;
        for (int i = 0; i <= rows; i++) {
            double theta = span * i / rows;
            float sinT = (float) Math.sin(theta);
            float cosT = (float) Math.cos(theta);
            for (int j = 0; j <= cols; j++) {
                double phi = 2 * Math.PI * j / cols;
                v[k++] = centerX + radius * sinT * (float) Math.cos(phi);
                v[k++] = centerY + ySign * radius * cosT;
                v[k++] = centerZ + radius * sinT * (float) Math.sin(phi);
                v[k++] = (float) j / cols;
                v[k++] = (float) i / rows;
            }
        }
        mVertices = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertices.put(v);
        ((Buffer) mVertices).position(0);

        int n = Math.max(1, Math.min(parts, rows));
        mIndexCounts = new int[n];
        mIndexOffsets = new Buffer[n];
        for (int p = 0; p < n; p++) {
            int firstRow = rows * p / n;
            int lastRow = rows * (p + 1) / n;
            short[] idx = new short[(lastRow - firstRow) * cols * 6];
            int m = 0;
            for (int i = firstRow; i < lastRow; i++) {
                for (int j = 0; j < cols; j++) {
                    int a = i * (cols + 1) + j;   // this ring
                    int b = a + cols + 1;         // next ring, same column
                    idx[m++] = (short) a;
                    idx[m++] = (short) b;
                    idx[m++] = (short) (a + 1);
                    idx[m++] = (short) b;
                    idx[m++] = (short) (b + 1);
                    idx[m++] = (short) (a + 1);
                }
            }
            ShortBuffer sb = ByteBuffer.allocateDirect(idx.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            sb.put(idx);
            ((Buffer) sb).position(0);
            mIndexCounts[p] = idx.length;
            mIndexOffsets[p] = sb;
        }
    }

    public FloatBuffer getVertices() {
        return mVertices;
    }

    /** Bytes from one vertex to the next. */
    public int getStride() {
        return FLOATS_PER_VERTEX * 4;
    }

    public int[] getIndexCounts() {
        return mIndexCounts;
    }

    public Buffer[] getIndexOffsets() {
        return mIndexOffsets;
    }
}
