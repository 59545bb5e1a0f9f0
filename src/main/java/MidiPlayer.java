/*
 * Plays background MIDI through one shared MMAPI Player. The bytes for six tracks are read from
 * the resources listed in MusicFiles on first use and cached. playTrack admits a request only when
 * nothing is current or its priority is at least the stored priority of the current track, and it
 * recreates the Player when the track changes. rememberTrack and resumePending pause a playing
 * track and restart it later. setEnabled(false) stops playback and makes playTrack ignore
 * requests.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// 用于播放MIDI音乐的类,该类实现了SoundTable接口,用于管理游戏中的背景音乐(BGM)播放。使用MMAPI(javax.microedition.media)实现播放功能。
public final class MidiPlayer implements MusicFiles {
    // 存储MIDI数据的缓冲区，共6个音轨
    private static byte[][] trackData = new byte[6][];
    // 静态成员变量player，用于控制音乐播放

    public static Player player = null;

    // 静态成员变量currentTrack，记录当前播放的音轨
    public static int currentTrack = -1;

    // 每个音轨都有独立的优先级
    public static int[] trackPriority = new int[6];

    // 静态布尔型变量enabled，表示音乐播放是否启用，当为false时音乐不播放
    public static boolean enabled;

    // 保存被暂停的音轨，用于重新恢复播放
    public static int pendingTrack = -1;

    /**
     * 设置音乐是否开启/关闭,当关闭时会停止所有音乐
     *
     * @param flag 是否开启音乐
     */
    public static void setEnabled(boolean flag) {
        MidiPlayer.enabled = flag;
        if (!MidiPlayer.enabled) {
            stopAll();
        }
    }

    /**
     * 从资源加载 MIDI,该方法在播放音乐之前将音乐文件从资源加载到缓冲区中
     */
    private static void loadTrack(int trackId) {
        //    如果音轨ID不在合法范围，则方法直接返回，不进行任何处理。
        if ((trackId < 0) || (trackId >= 6)) {
            return;
        }
        //    如果该音轨的MIDI数据没有被加载，则打开资源流并使用DataInputStream包装
        if (trackData[trackId] == null) {
            InputStream is = "".getClass().getResourceAsStream(MusicFiles.files[trackId]);
            DataInputStream dis = new DataInputStream(is);
            //    根据资源文件的大小（通过MusicFiles.lengths获取）创建字节数组。
            trackData[trackId] = new byte[MusicFiles.lengths[trackId]];
            // readFully throws EOFException when the resource is shorter than MusicFiles.lengths; bytes
            // beyond that size are ignored.
            try {
                //    读满整个缓冲区
                dis.readFully(trackData[trackId]);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return;
            } finally {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 播放指定音轨
    /**
     * @param trackId 音轨ID
     * @param priority 音乐优先级
     * @param loop 循环次数
     */
    public static void playTrack(int trackId, int priority, int loop) {
        if ((trackId < 0) || (trackId >= 6) || !MidiPlayer.enabled) {
            return;
        }
        try {
            //    检查当前是否有正在播放的音乐，如果没有，或者新要播放的音乐优先级大于等于当前正在播放的音乐优先级
            if (MidiPlayer.currentTrack == -1 || priority >= trackPriority[MidiPlayer.currentTrack]) {
                //    则更新新音轨的优先级
                trackPriority[trackId] = priority;
                // 如果当前播放的音轨与新音轨不同,则创建一个新的播放器
                if (MidiPlayer.currentTrack != trackId) {
                    //    停止其他音轨
                    stopTrack(MidiPlayer.currentTrack);
                    //    若播放器不为空，则关闭它
                    if (player != null) {
                        player.close();
                        player = null;
                    }
                    //    加载新音轨
                    loadTrack(trackId);
                    // 根据数据源和MIME类型创建播放器
                    player = Manager.createPlayer(new ByteArrayInputStream(trackData[trackId]), "audio/midi");
                    player.realize();
                }
                //    如果播放器不处于播放状态，则设置循环次数并开始播放
                if (player.getState() != Player.STARTED) {
                    MidiPlayer.currentTrack = trackId;
                    // In MMAPI a loop count of -1 repeats without end, which is what resumePending
                    // passes.
                    player.setLoopCount(loop);
                    player.start();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    //    记住当前的音轨
    public static void rememberTrack() {
        if (currentTrack == -1 || player == null) {
            return;
        }
        //    检查播放器状态是否为“播放中”，如果是“播放中”，则记住当前音轨并停止
        if (player.getState() == Player.STARTED) {
            pendingTrack = currentTrack;
            stopTrack(currentTrack);
        }
    }

    //    恢复之前记住的音轨
    public static void resumePending() {
        //    如果有被记住的音轨，则继续播放该音轨
        if (pendingTrack != -1) {
            // With priority 0 the resume is dropped if the current track holds a higher priority,
            // and pendingTrack is cleared either way.
            playTrack(pendingTrack, 0, -1);
            pendingTrack = -1;
        }
    }

    //    停止播放指定的音轨
    private static void stopTrack(int trackId) {
        //    检查是否存在有效的音轨ID
        if ((trackId < 0) || (trackId >= 6)) {
            return;
        }
        //    如果当前音轨与需要停止的音轨相同，则停止播放；然后重置音轨信息
        try {
            // currentTrack is reset even when trackId was not the current track; the Player is
            // stopped but not closed.
            if (MidiPlayer.currentTrack == trackId) {
                player.stop();
            }
            MidiPlayer.currentTrack = -1;
        } catch (IllegalStateException s) {
            s.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    //    停止当前播放的音轨
    public static void stopAll() {
        try {
            //    如果当前创建的播放器对象不为空，则停止播放
            if (player != null) {
                player.stop();
            }
        } catch (IllegalStateException s) {
            s.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
        // The Player is kept, so the next playTrack sees currentTrack -1, then closes it and
        // creates a new one, even for the same track.
        currentTrack = -1;
    }


}
