/*
 * Parses a large-text JSON value that holds "id" and "entryid" lists, sorts both lists and derives
 * a digest key from them. Blank text or the literal "null" gives an empty value, JSON that parses
 * to null throws KDBizException, and a missing list becomes empty. getKey builds the key once and
 * caches it, while toString returns the original text unchanged.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.mscommon.writeoff.business.engine.core.sort.CommonComparator;

public class FsLargeTextValue {
    private static final Log logger = LogFactory.getLog(FsLargeTextValue.class);
    private String key;
    private final List<Long> ids;
    private final List<Long> entryIds;
    private final String srcText;

    public static FsLargeTextValue create(String largeText) {
        // Both cases skip parsing and give empty lists, so isEmpty is true and getKey still works.
        if (StringUtils.isBlank(largeText) || "null".equals(largeText)) {
            return new FsLargeTextValue(Collections.emptyList(), Collections.emptyList(), largeText);
        } else {
            Map<String, List<Long>> largeTextInfo = SerializationUtils.fromJsonString(largeText, Map.class);
            if (largeTextInfo == null) {
                throw new KDBizException("large text format error:" + largeText);
            } else {
                List<Long> ids = largeTextInfo.get("id");
                if (ids == null) {
                    ids = Collections.emptyList();
                }

                List<Long> entryIds = largeTextInfo.get("entryid");
                if (entryIds == null) {
                    entryIds = Collections.emptyList();
                }

                return new FsLargeTextValue(ids, entryIds, largeText);
            }
        }
    }

    private FsLargeTextValue(List<Long> ids, List<Long> entryIds, String srcText) {
        // The lists are sorted in place so the key depends only on which ids are present, not on
        // their order: [3, 1] and [1, 3] give the same key.
        ids.sort(CommonComparator.getInstance());
        this.ids = ids;
        entryIds.sort(CommonComparator.getInstance());
        this.entryIds = entryIds;
        this.srcText = srcText;
    }

    public List<Long> getIds() {
        return this.ids;
    }

    public List<Long> getEntryIds() {
        return this.entryIds;
    }

    public boolean isEmpty() {
        return this.ids.isEmpty() && this.entryIds.isEmpty();
    }

    public String getKey() {
        if (this.key == null) {
            // Both lists are joined as text, such as "[1, 3][7]", before hashing, so ids and entry
            // ids together decide the key.
            String text = this.ids.toString() + this.entryIds.toString();

            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(text.getBytes());
                byte[] digest = md5.digest();
                StringBuilder digestCode = new StringBuilder();
                // Each byte is appended as its signed decimal value, so bytes -3 and 17 give
                // "-317"; the key therefore has no fixed length.
                for (byte b : digest) {
                    digestCode.append(b);
                }

                this.key = digestCode.toString();
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is not available, the plain list text is used as the key and the error is
                // logged.
                this.key = text;
                logger.error(e);
            }
        }

        return this.key;
    }

    public String toString() {
        return this.srcText;
    }
}
