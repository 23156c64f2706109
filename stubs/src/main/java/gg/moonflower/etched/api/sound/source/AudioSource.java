// Stand-in for Etched's AudioSource: here only the kinds of audio file an online track may be.
package gg.moonflower.etched.api.sound.source;

public interface AudioSource {
    enum AudioFileType { FILE, STREAM }
}
