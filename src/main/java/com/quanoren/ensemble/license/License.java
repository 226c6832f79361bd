/*
 * Immutable license record holding the type, the target UUID, the core count, the term, dates, the
 * version and the multiplier, created through the nested Builder. build hands the builder to the
 * private constructor, which copies its fields and derives the expiration from the term and the
 * upload date. copy returns a Builder pre-filled from an existing license, so one field can be
 * changed and a new License built; the extractor uses this to stamp a fresh upload date. The
 * public constants give the file name, encoding, extensions and the text header and footer used
 * when reading license text.
 */
package com.quanoren.ensemble.license;

import com.quanoren.commons.version.Version;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class License {
    public static final String LICENSE_FILE_NAME = "license.txt";
    public static final String ENCODING = "UTF-8";
    public static final String BASE64_EXTENSION = "plk";
    public static final String BINARY_EXTENSION = "bin";
    public static final String PERPETUAL = "Perpetual";
    /**
     * Long.MAX_VALUE makes a perpetual expiration compare later than any real timestamp.
     */
    public static final long NO_EXPIRATION_DATE = Long.MAX_VALUE;
    public static final String TERM_DEFAULT = "30";
    public static final double MULTIPLIER_DEFAULT = 1.2;
    public static final String HEADER = "-----BEGIN HCI LICENSE-----";
    public static final String FOOTER = "-----END HCI LICENSE-----";

    /**
     * Ninety days is 7,776,000,000 ms, added to the creation time by getSellByDateMillis.
     */
    private static final long SELL_BY_DATE_OFFSET = TimeUnit.DAYS.toMillis(90);

    private final LicenseType type;
    private final UUID hciUuid;
    private final long hciCores;
    private final String term;
    private final long uploadDateMillis;
    private final long createDateMillis;
    private final long expirationDateMillis;
    private final Version version;
    private final double multiplier;

    public enum LicenseType {
        DEVELOPMENT("Development"),
        PRODUCTION("Production"),
        TRIAL("Trial");

        private final String displayName;

        private LicenseType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private License(Builder builder) {
        this.type = builder.type;
        this.hciUuid = builder.hciUuid;
        this.hciCores = builder.hciCores;
        this.term = builder.term;
        this.uploadDateMillis = builder.uploadDateMillis;
        this.createDateMillis = builder.createDateMillis;
        // This must run after uploadDateMillis is assigned, because calculateExpiration reads that
        // field; placed earlier, it would add the term to 0.
        this.expirationDateMillis = calculateExpiration(term);
        this.version = builder.version;
        this.multiplier = builder.multiplier;
    }

    public LicenseType getType() {
        return type;
    }

    public UUID getHciUuid() {
        return hciUuid;
    }

    public long getHciCores() {
        return hciCores;
    }

    public String getTerm() {
        return term;
    }

    public Date getExpirationDate() {
        return new Date(expirationDateMillis);
    }

    public long getExpirationDateMillis() {
        return expirationDateMillis;
    }

    public Date getUploadDate() {
        return new Date(uploadDateMillis);
    }

    public long getUploadDateMillis() {
        return uploadDateMillis;
    }

    /**
     * The sell-by date is based on the creation date, not the upload date: a createDateMillis of
     * 1,000 gives 7,776,001,000.
     */
    public long getSellByDateMillis() {
        return createDateMillis + SELL_BY_DATE_OFFSET;
    }

    public Date getCreateDate() {
        return new Date(createDateMillis);
    }

    public long getCreateDateMillis() {
        return createDateMillis;
    }

    public Version getVersion() {
        return version;
    }

    /**
     * @return the multiplier for the license
     */
    public double getMultiplier() {
        return multiplier;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof License) {
            License that = (License) other;
            // Creation date, version, multiplier and expiration are not compared. Expiration
            // follows from the term and the upload date, which are compared.
            return Objects.equals(this.getType(), that.getType()) &&
                    Objects.equals(this.getHciUuid(), that.getHciUuid()) &&
                    Objects.equals(this.getHciCores(), that.getHciCores()) &&
                    Objects.equals(this.getTerm(), that.getTerm()) &&
                    Objects.equals(this.getUploadDate(), that.getUploadDate());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses a subset of the fields that equals compares, leaving out the upload date,
        // so licenses that are equal always hash alike.
        return Objects.hash(
                getType(),
                getHciUuid(),
                getHciCores(),
                getTerm());
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The expiration is not carried over; build recomputes it from the term and the upload date
     * held in the builder.
     */
    public Builder copy() {
        Builder builder = new Builder(this);
        return builder;
    }

    /**
     * Matches "Perpetual" in any letter case; any other term is read as a whole number of days.
     * For example, term "30" with an upload time of 1,000 ms gives 1,000 + 2,592,000,000 =
     * 2,592,001,000. A null term throws NullPointerException, and a non-numeric one throws
     * NumberFormatException from parseLong.
     */
    private long calculateExpiration(String term) {
        if (term.equalsIgnoreCase(PERPETUAL)) {
            // A perpetual license never expires
            return NO_EXPIRATION_DATE;
        } else {
            long days = Long.parseLong(term);
            return uploadDateMillis + TimeUnit.DAYS.toMillis(days);
        }
    }

    /**
     * Unset fields keep Java defaults (null, 0, 0.0), and build does no validation, so a builder
     * without a term fails inside calculateExpiration.
     */
    public static class Builder {
        private LicenseType type;
        private UUID hciUuid;
        private long hciCores;
        private String term;
        private long uploadDateMillis;
        private long createDateMillis;
        private Version version;
        private double multiplier;

        private Builder() {};

        /**
         * Copies every stored field of the original except the derived expiration.
         */
        private Builder(License original) {
            this.type = original.getType();
            this.hciUuid = original.getHciUuid();
            this.hciCores = original.getHciCores();
            this.term = original.getTerm();
            this.uploadDateMillis = original.getUploadDateMillis();
            this.createDateMillis = original.getCreateDateMillis();
            this.version = original.getVersion();
            this.multiplier = original.getMultiplier();
        }

        public Builder setType(LicenseType type) {
            this.type = type;
            return this;
        }

        public Builder setHciUuid(UUID hciUuid) {
            this.hciUuid = hciUuid;
            return this;
        }

        public Builder setHciCores(long hciCores) {
            this.hciCores = hciCores;
            return this;
        }

        public Builder setTerm(String term) {
            this.term = term;
            return this;
        }

        public Builder setUploadDate(Date uploadDate) {
            // Only the millisecond value is kept, so later changes to the passed Date do not
            // affect the builder; a null Date throws NullPointerException.
            this.uploadDateMillis = uploadDate.getTime();
            return this;
        }

        public Builder setUploadDateMillis(long uploadDateMillis) {
            this.uploadDateMillis = uploadDateMillis;
            return this;
        }

        public Builder setCreateDateMillis(long createDateMillis) {
            this.createDateMillis = createDateMillis;
            return this;
        }

        public Builder setVersion(Version version) {
            this.version = version;
            return this;
        }

        /**
         * Set the multiplier for the license
         * @param multiplier the multiplier for the license
         * @return the builder
         */
        public Builder setMultiplier(double multiplier) {
            this.multiplier = multiplier;
            return this;
        }

        public License build() {
            return new License(this);
        }
    }

}
