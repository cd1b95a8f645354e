/*
 * Supplies built-in fallback data for the promotion feature: two hard-coded JSON arrays describing
 * apps, and a lazily built map of Remote Config defaults. getAppListJson feeds the static
 * appListJson, which getDefaults places under the cross-promo key and which RemoteConfigRetriever
 * also reads back as a preference fallback. getPromoListJson returns a second array with a
 * different schema and is not part of the defaults map. The only mutable state is the cached
 * defaults map, which getDefaults fills on first use or whenever it is found empty.
 */
package promo.config;

import java.util.HashMap;

/**
 * All members are static, so the class keeps no per-instance state. Its static appListJson field
 * is set by class initialization before any static method can run from outside.
 */
public class ConfigDefaults {
    /**
     * Built once when the class loads. getDefaults and RemoteConfigRetriever.getLanviTecJson
     * both use this same string, so the list shown before any saved value matches the Remote
     * Config default.
     */
    public static final String appListJson = getAppListJson();
    /**
     * Cached map returned by getDefaults; null until the first call. It is neither final nor
     * guarded by a lock, so two threads calling getDefaults at the same moment may each build a
     * map, and the later assignment wins; both maps hold the same three entries.
     */
    private static HashMap<String, Object> defaults;

    /**
     * Returns a JSON array of seven app entries, listed from priority 7 down to 4. Each entry uses
     * the keys pkg_name, name, short_des, long_des, rating, total_downloads, icon, banner1x1,
     * banner4x5, banner9x16, banner16x9, priority and reviews. rating and priority are JSON
     * numbers, while total_downloads and reviews are display text such as "100K+" that must be
     * parsed before any numeric comparison. The icon and all four banner fields are empty strings
     * in every entry, so anything that renders them has to handle an empty value.
     */
    public static String getAppListJson() {
        // The string is built only from literal pieces joined with +, so it carries the embedded
        // newlines and indentation shown. Any edit must keep the escaped quotes and the commas
        // between entries balanced, or a JSON parser rejects the whole array rather than one
        // entry. The last entry has no trailing comma.
        return "[\n" +
                "      {\n" +
                "          \"pkg_name\": \"com.sampleapps.vidart_video_editor\",\n" +
                "          \"name\": \"Video Editor & Maker - VidArt\",\n" +
                "          \"short_des\": \"Edit videos effortlessly with advanced features.\",\n" +
                "          \"long_des\": \"Cut, trim, crop, and add professional features like filters, text, and more.\",\n" +
                "          \"rating\": 5.0,\n" +
                "          \"total_downloads\": \"100+\",\n" +
                "          \"icon\": \"\",\n" +
                "          \"banner1x1\": \"\",\n" +
                "          \"banner4x5\": \"\",\n" +
                "          \"banner9x16\": \"\",\n" +
                "          \"banner16x9\": \"\",\n" +
                "          \"priority\": 7,\n" +
                "          \"reviews\": \"10+\"\n" +
                "      },\n" +
                "      {\n" +
                "          \"pkg_name\": \"com.sampleapps.audio_video_noise_reducer\",\n" +
                "          \"name\": \"Audio Video Noise Reducer V2\",\n" +
                "          \"short_des\": \"Enhance your audio quality by reducing unwanted noise effortlessly.\",\n" +
                "          \"long_des\": \"AI-powered tool effectively silences the Noise and Capture the Clarity.\",\n" +
                "          \"rating\": 4.6,\n" +
                "          \"total_downloads\": \"100K+\",\n" +
                "          \"icon\": \"\",\n" +
                "          \"banner1x1\": \"\",\n" +
                "          \"banner4x5\": \"\",\n" +
                "          \"banner9x16\": \"\",\n" +
                "          \"banner16x9\": \"\",\n" +
                "          \"priority\": 6,\n" +
                "          \"reviews\": \"800+\"\n" +
                "      },\n" +
                "      {\n" +
                "          \"pkg_name\": \"com.sampleapps.noise_reducer_v3\",\n" +
                "          \"name\": \"Audio Video Noise Reducer V3\",\n" +
                "          \"short_des\": \"Enhance your audio quality by reducing unwanted noise effortlessly.\",\n" +
                "          \"long_des\": \"AI-powered tool effectively silences the Noise and Capture the Clarity.\",\n" +
                "          \"rating\": 4.3,\n" +
                "          \"total_downloads\": \"1K+\",\n" +
                "          \"icon\": \"\",\n" +
                "          \"banner1x1\": \"\",\n" +
                "          \"banner4x5\": \"\",\n" +
                "          \"banner9x16\": \"\",\n" +
                "          \"banner16x9\": \"\",\n" +
                "          \"priority\": 6,\n" +
                "          \"reviews\": \"10+\"\n" +
                "      },\n" +
                "      {\n" +
                "          \"pkg_name\": \"com.sampleapps.video_converter\",\n" +
                "          \"name\": \"Video Converter, Compressor\",\n" +
                "          \"short_des\": \"Fastest video & audio converter & compressor for all formats\",\n" +
                "          \"long_des\": \"Effortlessly convert and compress any video or audio format with unmatched speed.\",\n" +
                "          \"rating\": 4.6,\n" +
                "          \"total_downloads\": \"10M+\",\n" +
                "          \"icon\": \"\",\n" +
                "          \"banner1x1\": \"\",\n" +
                "          \"banner4x5\": \"\",\n" +
                "          \"banner9x16\": \"\",\n" +
                "          \"banner16x9\": \"\",\n" +
                "          \"priority\": 5,\n" +
                "          \"reviews\": \"186K+\"\n" +
                "      },\n" +
                "      {\n" +
                "          \"pkg_name\": \"com.video_converter.video_compressor\",\n" +
                "          \"name\": \"Video Compressor\",\n" +
                "          \"short_des\": \"Most efficient app for reducing file sizes effectively.\",\n" +
                "          \"long_des\": \"Reduces file size, supports formats, offers custom compression settings.\",\n" +
                "          \"rating\": 4.8,\n" +
                "          \"total_downloads\": \"5M+\",\n" +
                "          \"icon\": \"\",\n" +
                "          \"banner1x1\": \"\",\n" +
                "          \"banner4x5\": \"\",\n" +
                "          \"banner9x16\": \"\",\n" +
                "          \"banner16x9\": \"\",\n" +
                "          \"priority\": 5,\n" +
                "          \"reviews\": \"145k+\"\n" +
                "      },\n" +
                "      {\n" +
                "          \"pkg_name\": \"com.sampleapps.noice_reducer\",\n" +
                "          \"name\": \"Audio Video Noise Reducer\",\n" +
                "          \"short_des\": \"Enhance your audio quality by reducing unwanted noise effortlessly.\",\n" +
                "          \"long_des\": \"AI-powered tool effectively silences the Noise and Capture the Clarity.\",\n" +
                "          \"rating\": 4.7,\n" +
                "          \"total_downloads\": \"1M+\",\n" +
                "          \"icon\": \"\",\n" +
                "          \"banner1x1\": \"\",\n" +
                "          \"banner4x5\": \"\",\n" +
                "          \"banner9x16\": \"\",\n" +
                "          \"banner16x9\": \"\",\n" +
                "          \"priority\": 4,\n" +
                "          \"reviews\": \"39K+\"\n" +
                "      },\n" +
                "      {\n" +
                "          \"pkg_name\": \"com.video_joiner.video_merger\",\n" +
                "          \"name\": \"Video Merger, Joiner (MP4, 3GP, MKV,MOV, AVI)\",\n" +
                "          \"short_des\": \"Merge/Join/Combine any number of videos together.\",\n" +
                "          \"long_des\": \"Merge videos effortlessly, supporting various formats for input and output.\",\n" +
                "          \"rating\": 4.4,\n" +
                "          \"total_downloads\": \"1M+\",\n" +
                "          \"icon\": \"\",\n" +
                "          \"banner1x1\": \"\",\n" +
                "          \"banner4x5\": \"\",\n" +
                "          \"banner9x16\": \"\",\n" +
                "          \"banner16x9\": \"\",\n" +
                "          \"priority\": 4,\n" +
                "          \"reviews\": \"16K+\"\n" +
                "      }\n" +
                "]";
    }

    /**
     * Returns a second JSON array of fourteen app entries that uses different keys from
     * getAppListJson: package_name, title, icon, priority, download, rating and version. Here
     * rating is a quoted string such as "4.8" rather than a number, and icon holds a full image
     * address instead of an empty string. priority rises from 1 to 6 down the list, the opposite
     * order to the other array. Code written for one array therefore cannot read the other without
     * mapping the keys.
     */
    public static String getPromoListJson() {
 // Several entries share a priority value, for example three entries at 5 and four at 6, so
 // ordering by priority alone leaves ties to the caller. The download values mix forms such as
 // "10K", "1M+" and "150k", with and without a plus sign and in either letter case. version is a
 // plain integer in every entry.
 return "[\n" +
         "    {\n" +
         "        \"package_name\": \"com.sampleapps.vidart_video_editor\",\n" +
         "        \"title\": \"Video Editor & Maker - VidArt\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/Deo_CYOKT4hlGRUak2FH6x6jSOhOk41_fk_yF2S7H74E4sZBwyg_3iXja42Nx4TP6g=w480-h960-rw\",\n" +
         "        \"priority\": 1,\n" +
         "        \"download\": \"100+\",\n" +
         "        \"rating\": \"5.0\",\n" +
         "        \"version\": 6\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.sampleapps.audio_video_noise_reducer\",\n" +
         "        \"title\": \"Noise Reducer V2\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/ZuJb09aZ332NEmkeiG2aP6H1K5nhqLZiNteX6SwY6aPS8xyCXFpqPv9FYgiFj08g_3k=w240-h480-rw\",\n" +
         "        \"priority\": 2,\n" +
         "        \"download\": \"10K\",\n" +
         "        \"rating\": \"4.6\",\n" +
         "        \"version\": 5\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.sampleapps.noise_reducer_v3\",\n" +
         "        \"title\": \"Noise Reducer V3\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/DI9QaJWrd1bjr5NSWOWOKhz4eW2_luaXWvz4hebfr0GNLard0KlPvOO5K62xIuewXDc=w480-h960-rw\",\n" +
         "        \"priority\": 2,\n" +
         "        \"download\": \"1K+\",\n" +
         "        \"rating\": \"4.3\",\n" +
         "        \"version\": 5\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.sampleapps.video_converter\",\n" +
         "        \"title\": \"Video Converter\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/vf3Q9vGCFPmdNGA0mPqjoSlXOyzKRPp622-OPG6bAwnv6SWC1UtTFSVovuGaLlqpLTM=s180-rw\",\n" +
         "        \"priority\": 3,\n" +
         "        \"download\": \"10M\",\n" +
         "        \"rating\": \"4.8\",\n" +
         "        \"version\": 6\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.video_converter.video_compressor\",\n" +
         "        \"title\": \"Video Compressor\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/x9WGrLbamKYykfAS6ay-70H-DlhJlUSTssQj8ywIwtsf4tXuY6jFcZx8GjD_fKM-SMM=s180-rw\",\n" +
         "        \"priority\": 3,\n" +
         "        \"download\": \"1M\",\n" +
         "        \"rating\": \"4.8\",\n" +
         "        \"version\": 5\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.sampleapps.noice_reducer\",\n" +
         "        \"title\": \"Noise Reducer\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/gqkqboofdu63ZOg1HChL0mAq2sspWhECZQQRzqIdHsvj0I-UguI0cQ_2azjvXQCA1TM=s180-rw\",\n" +
         "        \"priority\": 4,\n" +
         "        \"download\": \"3M\",\n" +
         "        \"rating\": \"4.7\",\n" +
         "        \"version\": 6\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.video_joiner.video_merger\",\n" +
         "        \"title\": \"Video Merger, Joiner (MP4, 3GP, MKV,MOV, AVI)\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/fiRkY0kSPVkW1yNLRz79Miw4n7beHgIhu2ZUbFLEkwqgJ-Wilrc-r3_XpQal6vT301c=w480-h960-rw\",\n" +
         "        \"priority\": 4,\n" +
         "        \"download\": \"1M+\",\n" +
         "        \"rating\": \"4.4\",\n" +
         "        \"version\": 3\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.samplestudio.photoeditor\",\n" +
         "        \"title\": \"Photo Editor\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/DtlSRroS04F0C5s7POl1ItqKx06hbUdcvKf-BtpfnyDZ4ObDl_UZb1sUw8Fekp1rrgE=s180-rw\",\n" +
         "        \"priority\": 5,\n" +
         "        \"download\": \"150k\",\n" +
         "        \"rating\": \"4.9\",\n" +
         "        \"version\": 5\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.sampleapps.audio_video_manager\",\n" +
         "        \"title\": \"Video Cutter, Trimmer & Merger\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/xyzFeQnrSBf2san2v1gqO1snBAljnanZHktf99epw4L1HBj8dWfGB7pVjbuGb4IDPVDX=w480-h960-rw\",\n" +
         "        \"priority\": 5,\n" +
         "        \"download\": \"1M+\",\n" +
         "        \"rating\": \"4.5\",\n" +
         "        \"version\": 6\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.sampleapps.audio_cutter\",\n" +
         "        \"title\": \"MP3 Cutter, Converter & Merger\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/1MEQbSrVaAealz_LVn_lYipQdLplyOil5_acaXOpZ9433puv3HYTdOEPvDKlXEHekIM=w480-h960-rw\",\n" +
         "        \"priority\": 5,\n" +
         "        \"download\": \"1M+\",\n" +
         "        \"rating\": \"4.4\",\n" +
         "        \"version\": 6\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.sampledev.image_compressor\",\n" +
         "        \"title\": \"Image Compressor\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/VYShlMJXvhj1vl8ajqt4dmm5zL8oOlFPEflmvHIu1i95OWKzpR5_Wb6I79zAVuPipbax=s180-rw\",\n" +
         "        \"priority\": 6,\n" +
         "        \"download\": \"10k\",\n" +
         "        \"rating\": \"4.9\",\n" +
         "        \"version\": 6\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"sampleapps.downloader.videodownloader\",\n" +
         "        \"title\": \"Video, Image & Music Downloader\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/DOMKwKC9x0RfE5KixjXu6YDGAYDOlxD1lo5cRioS4BjgUBwsxOU0z3sG_7SID22c_w=s180-rw\",\n" +
         "        \"priority\": 6,\n" +
         "        \"download\": \"10k\",\n" +
         "        \"rating\": \"4.9\",\n" +
         "        \"version\": 6\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.samplevendor.sub_for_sub\",\n" +
         "        \"title\": \"Sub4Sub Booster Sub View Like\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/SyFAGMuQz1kkueBNPg8shk9decw-hqoOcT7O0H_1Rs_y18Nz8tquVec9Vq7CU3LkWdA=s180-rw\",\n" +
         "        \"priority\": 6,\n" +
         "        \"download\": \"45k\",\n" +
         "        \"rating\": \"4.6\",\n" +
         "        \"version\": 6\n" +
         "    },\n" +
         "    {\n" +
         "        \"package_name\": \"com.sampleapps.text_on_photo\",\n" +
         "        \"title\": \"Text On Photo\",\n" +
         "        \"icon\": \"https://play-lh.googleusercontent.com/uaMtDnm4biTzz6MYYcHbmALcTP9KxANxBf3IQhGovrOemEwd3mTATAtXe726X4CcbPkC=s180-rw\",\n" +
         "        \"priority\": 6,\n" +
         "        \"download\": \"15k\",\n" +
         "        \"rating\": \"4.9\",\n" +
         "        \"version\": 6\n" +
         "    }\n" +
         "]";
    }

    /**
     * Returns the map that RemoteConfigRetriever passes to setDefaultsAsync, keyed by the same
     * three names the retriever later reads with getLong and getString. The returned object is the
     * cached map itself, so an entry a caller adds or removes stays in place for later calls. A
     * caller that empties it causes the next call to rebuild all three entries.
     */
    public static HashMap<String, Object> getDefaults() {
        // size() is never negative, so this test is true exactly when the map has not been built
        // yet or has been emptied. A map that has been changed but is not empty is returned as it
        // stands.
        if (defaults == null || defaults.size() <= 0) {
            // A new map replaces an emptied one rather than refilling it, so a caller still
            // holding the old emptied map does not see the new entries.
            defaults = new HashMap<>();
            // Stored as the Integer 1. The retriever reads this key with getLong, and
            // getPurchaseFrequency also falls back to 1, so the value is the same whether it comes
            // from these defaults or from an unset preference.
            defaults.put("show_purchase_screen_frequency", 1);
            // 0 matches the fallback in getRetryCount, so a missing remote value and a never-saved
            // preference both give 0.
            defaults.put("number_of_retry_need_before_showing_cross_rewarded_ad", 0);
            // The same string is the fallback in getLanviTecJson, so the list is identical
            // whether or not a value was saved.
            defaults.put("nr1_cross_promo_json_string", appListJson);

            // Both branches return the same field; the first call pays for building the map and
            // each later call returns it directly.
            return defaults;
        } else
            return defaults;
    }
}
