/*
 * Supplies STAN values; the default getUniqueParams pairs one with an RR number from Util.
 */
package com.dalbetra.iso8583.interfaces;

import com.dalbetra.iso8583.util.Util;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.stereotype.Component;

@Component
public interface ISTANGenerator {
    String generateSTAN();

    default UniqueParams getUniqueParams() {
        // Locking the generator serialises calls on it, each spaced by a one-millisecond sleep; an
        // interrupt restores the flag and still returns the params.
        synchronized (this) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            return new UniqueParams()
                    .setRrNumber(Util.generateRRNumber())
                    .setStanId(this.generateSTAN());
        }
    }

    @Data
    @Accessors(chain = true)
    class UniqueParams {
        String stanId;
        String rrNumber;
    }
}
