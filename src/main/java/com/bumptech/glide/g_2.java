/*
 * Holds a queue of reusable objects; a() clears a GifHeaderParser before queueing it so the next
 * taker gets no leftover state, and it is synchronized so concurrent returns do not race.
 */
package com.bumptech.glide;

import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.util.Util;

import java.util.Queue;

public final class g_2 {
    public final Queue a;

    public g_2() {
        this.a = Util.createQueue(0);
    }

    public synchronized void a(GifHeaderParser gifHeaderParser) {
        gifHeaderParser.clear();
        this.a.offer(gifHeaderParser);
    }

    public g_2(int size) {
        this.a = Util.createQueue(size);
        for (int i = 0; i < size; i++) {
            this.a.offer(new f_2());
        }
    }
}
