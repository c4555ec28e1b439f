/*
 * Runnable that plays SprtActivity.m_sys_sound_id on m_sys_sound at volume 0.5, rate 1.
 */
package com.zaldarix.sprt;

final class SystemSoundTask implements Runnable
{
    public void run()
    {
        SprtActivity.m_sys_sound.play(SprtActivity.m_sys_sound_id, 0.5f, 0.5f, 0, 0, 1.0f);
    }
}
