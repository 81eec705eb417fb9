/*
 * Feeds M3uParser playlists built in memory and checks how an #EXTINF line is read: the text after
 * the comma splits at '@' into ten fields (name, user agent, link, origin, referer and five
 * headers), each kept exactly as written.
 */
package com.renvato.forall;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

public class M3uParserTest {
    private static List<Channel> parse(String text) {
        return new M3uParser().parse(new ByteArrayInputStream(text.getBytes(UTF_8))).getChannels();
    }

    @Test
    public void entryFieldsKeepMarkersAndDollarsAsWritten() {
        List<Channel> channels = parse("#EXTM3U\n#EXTINF:-1 tvg-logo=\"l.png\",News 24@Agent$$$1@http://h/a$$$b"
                + "@toto@titi@X-A:1@no2@no3@no4@no5\n");
        assertEquals(1, channels.size());
        Channel c = channels.get(0);
        assertEquals("News 24", c.getName());
        assertEquals("Agent$$$1", c.getUserAgent());
        assertEquals(List.of(List.of("http://h/a$$$b")), c.getLinks());
        assertEquals(List.of("toto", "titi", "X-A:1", "no2", "no3", "no4", "no5"), List.of(c.getOrigin(),
                c.getReferer(), c.getHeader1(), c.getHeader2(), c.getHeader3(), c.getHeader4(), c.getHeader5()));
    }

    @Test
    public void headerMakesNoChannelAndChannelsShareOneGroupsList() {
        List<Channel> channels = parse("#EXTM3U\n#PLAYLIST:Mine\n"
                + "#EXTINF:-1,One@ua@u1@toto@titi@no1@no2@no3@no4@no5\n"
                + "#EXTINF:-1,Two@ua@u2@toto@titi@no1@no2@no3@no4@no5\n");
        assertEquals(2, channels.size());
        // One parse hands every channel the same links list, holding one inner list per entry in
        // file order, so each channel's getLinks gives all entries' links and the #PLAYLIST line
        // adds none.
        assertSame(channels.get(0).getLinks(), channels.get(1).getLinks());
        assertEquals(List.of(List.of("u1"), List.of("u2")), channels.get(1).getLinks());
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void entryWithTooFewFieldsThrows() {
        // Five fields where ten are read end the whole parse with this exception instead of
        // skipping the entry.
        parse("#EXTM3U\n#EXTINF:-1,Name@ua@url@toto@titi\n");
    }
}
