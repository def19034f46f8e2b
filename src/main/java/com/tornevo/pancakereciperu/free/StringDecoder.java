package com.tornevo.pancakereciperu.free;

import java.io.UnsupportedEncodingException;

/**
 * Turns an encoded byte array back into a string, using three key tables held as fields.
 */
public class StringDecoder {

    byte[] secondMask = new byte[]{/* KEY_PLACEHOLDER */};

    int[] permutation = {/* KEY_PLACEHOLDER */};

    byte[] firstMask = new byte[]{/* KEY_PLACEHOLDER */};

    /**
     * Works on the passed array in place, so the caller's array is changed. Steps run in this
     * order: first XOR mask, block unshuffle, second XOR mask, then padding removal.
     */
    public String decode(byte[] encryptedData) {
        byte[] decryptedData = encryptedData;
        int dataLength = decryptedData.length;
        int blockLength = 1024;
        int[] blockPermutation = new int[blockLength];
        // i runs from 1, so byte i-1 takes mask entry i mod 1024: byte 0 uses firstMask[1], and
        // byte 1023 uses firstMask[0].
        for (int i = 1; i <= dataLength; i++) {
            int x = i;
            while (x >= blockLength) {
                x -= blockLength;
            }
            decryptedData[i-1] = (byte)(decryptedData[i-1] ^ firstMask[x]);
        }

        for (int i = 0; i < dataLength; i += blockLength) { // Undo the byte shuffle within each 1024-byte block
            int x = dataLength - i;
            if (x > blockLength) {
                x = blockLength;
            }

            // Keeps, in table order, only the permutation entries that fall inside this block, so
            // a short final block still maps onto its own indexes.
            int k = 0;
            for (int j = 0; j <= blockLength - 1; j++) {
                if (permutation[j] < x) {
                    blockPermutation[k] = permutation[j];
                    k++;
                }
            }

            x--;
            // Swaps go from the last index down to 0, each with its mapped partner.
            while (x >= 0) {
                byte temp = decryptedData[x + i];
                decryptedData[x + i] = decryptedData[blockPermutation[x]  + i];
                decryptedData[blockPermutation[x] + i] = temp;
                x--;
            }


        }

        for (int i = 1; i <= dataLength; i++){
            int x = i;
            while (x >= blockLength) {
                x -= blockLength;
            }
            decryptedData[i-1] = (byte)(decryptedData[i-1] ^ secondMask[x]);
        }

        // Each 1024-byte block ends with 24 padding bytes that are dropped
        byte realData[] = new byte[dataLength - (24 * ((dataLength - 1) / blockLength) + 24)];
        // For 2048 bytes the result has 2048-(24+24)=2000 bytes, keeping indexes 0 to 999 of each
        // block.
        int k = 0;
        for (int j = 0; j < dataLength; j++) {
            int x = j / blockLength * blockLength;
            int y = dataLength - x;
            if (y > blockLength) y = blockLength;
            if (j < (x + y - 24) ){
                realData[k] = decryptedData[j];
                k++;
            }
        }

        String s;
        try {
            s = new String(realData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The failure becomes this fixed text instead of an exception.
            s = "error while decoding";
        }
        return s;
    }

}
