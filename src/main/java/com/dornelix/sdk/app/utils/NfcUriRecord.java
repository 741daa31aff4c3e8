package com.dornelix.sdk.app.utils;

import android.net.Uri;
import android.nfc.NdefRecord;
import android.util.SparseArray;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A representation of an NDEF Record containing a URI.
 */
public class NfcUriRecord {
    private static final String TAG = "UriRecord";

    /**
     * NFC Forum "URI Record Type Definition"
     * This is a mapping of "URI Identifier Codes" to URI string prefixes.
     */
    private static final SparseArray<String> URI_PREFIX_MAP = new SparseArray<>();
    static {
      URI_PREFIX_MAP.put(0x00, "");
      URI_PREFIX_MAP.put(0x01, "http://www.");
      URI_PREFIX_MAP.put(0x02, "https://www.");
      URI_PREFIX_MAP.put(0x03, "http://");
      URI_PREFIX_MAP.put(0x04, "https://");
      URI_PREFIX_MAP.put(0x05, "tel:");
      URI_PREFIX_MAP.put(0x06, "mailto:");
      URI_PREFIX_MAP.put(0x07, "ftp://anonymous:anonymous@");
      URI_PREFIX_MAP.put(0x08, "ftp://ftp.");
      URI_PREFIX_MAP.put(0x09, "ftps://");
      URI_PREFIX_MAP.put(0x0A, "sftp://");
      URI_PREFIX_MAP.put(0x0B, "smb://");
      URI_PREFIX_MAP.put(0x0C, "nfs://");
      URI_PREFIX_MAP.put(0x0D, "ftp://");
      URI_PREFIX_MAP.put(0x0E, "dav://");
      URI_PREFIX_MAP.put(0x0F, "news:");
      URI_PREFIX_MAP.put(0x10, "telnet://");
      URI_PREFIX_MAP.put(0x11, "imap:");
      URI_PREFIX_MAP.put(0x12, "rtsp://");
      URI_PREFIX_MAP.put(0x13, "urn:");
      URI_PREFIX_MAP.put(0x14, "pop:");
      URI_PREFIX_MAP.put(0x15, "sip:");
      URI_PREFIX_MAP.put(0x16, "sips:");
      URI_PREFIX_MAP.put(0x17, "tftp:");
      URI_PREFIX_MAP.put(0x18, "btspp://");
      URI_PREFIX_MAP.put(0x19, "btl2cap://");
      URI_PREFIX_MAP.put(0x1A, "btgoep://");
      URI_PREFIX_MAP.put(0x1B, "tcpobex://");
      URI_PREFIX_MAP.put(0x1C, "irdaobex://");
      URI_PREFIX_MAP.put(0x1D, "file://");
      URI_PREFIX_MAP.put(0x1E, "urn:epc:id:");
      URI_PREFIX_MAP.put(0x1F, "urn:epc:tag:");
      URI_PREFIX_MAP.put(0x20, "urn:epc:pat:");
      URI_PREFIX_MAP.put(0x21, "urn:epc:raw:");
      URI_PREFIX_MAP.put(0x22, "urn:epc:");
      URI_PREFIX_MAP.put(0x23, "urn:nfc:");
    }

    public static final String RECORD_TYPE = "UriRecord";

    private final Uri mUri;

    private NfcUriRecord(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Returns null unless the record is a well-known record of the URI type, or an absolute-URI
     * record (whose type is the URI itself). Any other TNF falls through with null.
     */
    public static NfcUriRecord parse(NdefRecord record) {
        NfcUriRecord parsed = null;
        if (record.getTnf() == NdefRecord.TNF_ABSOLUTE_URI || Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
            short tnf = record.getTnf();
            switch (tnf) {
                case NdefRecord.TNF_WELL_KNOWN:
                    parsed = parseWellKnown(record);
                    break;
                case NdefRecord.TNF_ABSOLUTE_URI:
                    parsed = parseAbsolute(record);
                    break;
            }
        }
        return parsed;
    }

    private static NfcUriRecord parseAbsolute(NdefRecord record) {
        byte[] payload = record.getType();
        // Absolute records carry the whole URI as UTF-8 text in their type field, with no
        // identifier byte in front.
        Uri uri = Uri.parse(new String(payload, Charset.forName("UTF-8")));
        return new NfcUriRecord(uri);
    }

    private static NfcUriRecord parseWellKnown(NdefRecord record) {
        byte[] payload = record.getPayload();
        /*
         * payload[0] contains the URI Identifier Code.
         *
         * payload[1]...payload[payload.length - 1] contains the rest of
         * the URI.
         */
        String prefix = URI_PREFIX_MAP.get(payload[0]);
        // Copies everything after the code byte. A one-byte payload yields an empty remainder, so
        // the URI is the prefix alone.
        byte[] fullUri = Arrays.copyOfRange(payload, 1, payload.length);
        Uri uri = Uri.parse(prefix + new String(fullUri, Charset.forName("UTF-8")));
        return new NfcUriRecord(uri);
    }

}
