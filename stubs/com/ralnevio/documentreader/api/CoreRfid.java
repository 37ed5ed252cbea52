// Stand-in for the reader's native core, chip reading: reads DG1 (the MRZ) in plain, without access control.
package com.ralnevio.documentreader.api;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class CoreRfid {
    // The request carries processParam and rfidScenario (MRZ or CAN, PACE type): a real core opens the chip
    // with them (BAC/PACE); this stand-in sends its commands unprotected. Null when the chip cannot be read.
    static String readChip(String json) {
        try {
            JSONObject param = new JSONObject(json).optJSONObject(DocumentReader.PROCESS_PARAM);
            String dateFormat = param == null ? null : param.optString("dateFormat", null);
            UniversalDataTransceiver chip = DocumentReader.Instance().universalDataTransceiver;
            // SELECT the passport application (AID A0000002471001), then its file EF.DG1 (0101).
            send(chip, new byte[]{0, (byte) 0xA4, 4, 0x0C, 7, (byte) 0xA0, 0, 0, 2, 0x47, 0x10, 1});
            send(chip, new byte[]{0, (byte) 0xA4, 2, 0x0C, 2, 1, 1});
            byte[] head = send(chip, readBinary(0, 4));
            int[] dg1 = tlv(head, 0);
            if (dg1[0] != 0x61) throw new IOException("Not a DG1");
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            file.write(head);
            int size = dg1[1] + dg1[2];
            while (file.size() < size) {
                byte[] part = send(chip, readBinary(file.size(), Math.min(0xE0, size - file.size())));
                if (part.length == 0) throw new IOException("DG1 ends early");
                file.write(part);
            }
            byte[] data = file.toByteArray();
            int[] mrz = tlv(data, dg1[1]);
            if (mrz[0] != 0x5F1F) throw new IOException("No MRZ in DG1");
            JSONObject text = CoreWrapper.mrzTextResult(new String(data, mrz[1], mrz[2], "US-ASCII"), dateFormat);
            return text == null ? null : new JSONObject().put("chipPage", 1).put("textResult", text).toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    // The answer's data; the status word must be 9000.
    private static byte[] send(UniversalDataTransceiver chip, byte[] command) throws IOException {
        byte[] r = chip.transceive(command);
        if (r == null || r.length < 2 || r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0)
            throw new IOException("Chip refused the command");
        byte[] data = new byte[r.length - 2];
        System.arraycopy(r, 0, data, 0, data.length);
        return data;
    }

    private static byte[] readBinary(int offset, int length) {
        return new byte[]{0, (byte) 0xB0, (byte) (offset >> 8), (byte) offset, (byte) length};
    }

    // BER-TLV at p: {tag, start of the value, length of the value}.
    private static int[] tlv(byte[] d, int p) {
        int tag = d[p++] & 0xff;
        if ((tag & 0x1f) == 0x1f) tag = tag << 8 | d[p++] & 0xff;
        int n = d[p++] & 0xff;
        if (n > 0x80) for (int k = n - 0x80, i = n = 0; i < k; i++) n = n << 8 | d[p++] & 0xff;
        return new int[]{tag, p, n};
    }
}
