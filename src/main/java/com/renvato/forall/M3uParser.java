/*
 * Splits M3U text at each "#EXTINF" marker and turns every chunk without "#EXTM3U" into a Channel.
 * Such a chunk needs a comma, and the text after it must be a name followed by at least nine
 * "@"-separated values. Each value goes into a public static field first and is then copied to the
 * channel, so those fields keep the last entry's values after parse returns. rows gains one
 * single-value list per channel.
 */
package com.renvato.forall;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class M3uParser {
    /**
     * Each starts as "A1" and is overwritten by every parsed entry. Being static, they are shared
     * by all parser instances.
     */
    public static String userAgent = "A1", origin = "A1", referer = "A1", header1 = "A1", header2 = "A1", header3 = "A1", header4 = "A1", header5 = "A1";
    public List<List<String>> rows = new ArrayList<>();
    public ArrayList<String> currentRow = new ArrayList<>();

    public String readStream(InputStream is) {
        try {
            // The \A delimiter matches only at the start of input, so the one token is the whole
            // stream. An empty stream has no token, next throws, and "" is returned.
            return new Scanner(is).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    public ChannelHolder parse(InputStream is) {
        ChannelHolder channelHolder = new ChannelHolder();

        String playlistName, reset, parsed;
        List<Channel> channels = new ArrayList<>();

        // Text before the first "#EXTINF" becomes entries[0]. In a usual file this is the
        // "#EXTM3U" header chunk.
        String[] entries = readStream(is).split("#EXTINF");
        for (int i = 0; i < entries.length; i++) {
            currentRow = new ArrayList<>();
            parsed = entries[i];
            String stripped = ":";
            if (parsed.contains("#EXTM3U")) {
                if (parsed.contains("#PLAYLIST")) {
                    // 7 is the length of "#EXTM3U", so this is the text after that marker up to
                    // "#PLAYLIST" when the chunk begins with the marker.
                    playlistName = parsed.substring(7, parsed.indexOf("#PLAYLIST"));
                    reset = parsed.substring(parsed.indexOf("#PLAYLIST") + 9).replace(":", "");
                }
            } else {
                Channel channel = new Channel();
                // parts[1] ends at the next comma, so a title that contains a comma is cut there.
                // A chunk with no comma has no parts[1] and throws.
                String[] parts = parsed.split(",");
                String parsedText;

                reset = parts[0];
                if (reset.contains("tvg-logo")) {
                    reset.substring(0, reset.indexOf("tvg-logo")).replace(":", "").replace("\n", "");
                    // The 8 skips the letters of "tvg-logo", and removing "=" leaves the quoted
                    // value, e.g. tvg-logo="a.png" gives "\"a.png\"".
                    parsedText = reset.substring(reset.indexOf("tvg-logo") + 8).replace("=", "");
                    stripped = "\"";
                } else {
                    parsedText = reset;
                }
                parsedText.replace(stripped, "").replace("\n", "");

                // the title part holds the channel name followed by "@"-separated fields
                String plainChannelTitle = parts[1];
                // The title must contain "@", or substring throws. For example,
                // "News@7@Sport@3@n1@logo@live@ts@HD@x" gives the name "News", userAgent "7" and
                // the row entry "Sport".
                String channelName = plainChannelTitle.substring(0, plainChannelTitle.indexOf("@")).replace("\n", "");
                // The leading "@" is kept, so split gives an empty fields[0] and the values start
                // at index 1.
                String channelTitle = plainChannelTitle.substring(plainChannelTitle.indexOf("@")).replace("\n", "");
                String[] fields = channelTitle.split("@");

                // fields needs ten elements or index 9 throws. split drops trailing empty strings,
                // so a title that ends in empty values fails too.
                userAgent = fields[1];
                currentRow.add(fields[2]);
                origin = fields[3];
                referer = fields[4];
                header1 = fields[5];
                header2 = fields[6];
                header3 = fields[7];
                header4 = fields[8];
                header5 = fields[9];

                // rows receives this entry's list, and the channel below gets rows itself, not
                // currentRow.
                rows.add(currentRow);


                channel.setLinks(rows);

                channel.setUserAgent(userAgent);

                channel.setOrigin(origin);
                channel.setReferer(referer);
                channel.setHeader1(header1);
                channel.setHeader2(header2);
                channel.setHeader3(header3);
                channel.setHeader4(header4);
                channel.setHeader5(header5);


                channel.setName(channelName);
                channels.add(channel);


            }


        }


        channelHolder.setChannels(channels);
        return channelHolder;
    }
}
