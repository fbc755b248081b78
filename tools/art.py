#!/usr/bin/env python3
"""Writes the app's placeholder art: one solid shape per image, as a small PNG under
src/main/res/mipmap-xxhdpi, and raw/beep as a short tone. Run by hand (needs Debian's python3-pil);
the PNGs it writes are committed. A name's colour tells it from its neighbours and states
(on/off, up/down, 1st/2nd/3rd); "circle" marks icons, "rect" backgrounds and pictures."""
import math, os, struct, wave
from PIL import Image, ImageDraw

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "res")

# name: (shape, colour, width, height)
ART = {
    # platform marks
    "tiaomao": ("circle", "#FF0036", 48, 48), "tm_xb": ("circle", "#FF0036", 48, 48),
    "type_taobao_pic": ("circle", "#FF5000", 48, 48), "tb_title_pic": ("rect", "#FF5000", 120, 40),
    "jd_icon": ("circle", "#E4393C", 48, 48), "jd_xb": ("circle", "#E4393C", 48, 48),
    "pdd_icon": ("circle", "#FFB300", 48, 48), "wph_icon": ("circle", "#F10180", 48, 48),
    "jc_tb_icon": ("circle", "#FF5000", 48, 48), "jc_jd_icon": ("circle", "#E4393C", 48, 48),
    "jc_pdd_icon": ("circle", "#FFB300", 48, 48), "jc_wph_icon": ("circle", "#F10180", 48, 48),
    "jiaocheng_tb": ("rect", "#FF5000", 360, 640), "jiaocheng_jd": ("rect", "#E4393C", 360, 640),
    "jiaocheng_pdd": ("rect", "#FFB300", 360, 640), "jiaocheng_wph": ("rect", "#F10180", 360, 640),
    # states
    "check_but": ("circle", "#4CAF50", 48, 48), "check_close_but": ("circle", "#BDBDBD", 48, 48),
    "flash_on": ("circle", "#FFEB3B", 48, 48), "flash_off": ("circle", "#616161", 48, 48),
    "sort_nonal": ("rect", "#BDBDBD", 16, 24), "sort_1": ("rect", "#FF681C", 16, 24), "sort_2": ("rect", "#3A9AD9", 16, 24),
    "star_icon": ("circle", "#FFC107", 32, 32), "star_icon2": ("circle", "#E0E0E0", 32, 32),
    "search_hot_up_icon": ("circle", "#FF1919", 24, 24), "search_hot_down_icon": ("circle", "#4CAF50", 24, 24),
    "search_hot_p_icon": ("circle", "#9E9E9E", 24, 24),
    "search_first_icon": ("circle", "#FF1919", 32, 32), "search_secon_icon": ("circle", "#FF681C", 32, 32),
    "search_three_icon": ("circle", "#FFB300", 32, 32),
    "today_top1": ("circle", "#FFD700", 40, 40), "today_top2": ("circle", "#C0C0C0", 40, 40),
    "today_top3": ("circle", "#CD7F32", 40, 40),
    # likes in the video page
    "love": ("circle", "#FF4081", 48, 48), "aixin_zan": ("circle", "#E91E63", 48, 48),
    "biaoqing_zan": ("circle", "#FFC107", 48, 48), "fire_zan": ("circle", "#FF5722", 48, 48),
    "huangguan_zan": ("circle", "#FFD700", 48, 48), "left_zan": ("circle", "#9C27B0", 48, 48),
    "right_zan": ("circle", "#3F51B5", 48, 48), "liwu_zan": ("circle", "#00BCD4", 48, 48),
    # icons
    "logo": ("circle", "#FF681C", 96, 96), "header": ("circle", "#9E9E9E", 96, 96),
    "goods_error_icon": ("rect", "#EEEEEE", 200, 200), "coin_pic": ("circle", "#FFC107", 48, 48),
    "tixian_icon": ("circle", "#FF9800", 48, 48), "tuidan_icon": ("circle", "#795548", 48, 48),
    "tuijian": ("circle", "#FF5722", 48, 48), "shop_my_red": ("circle", "#F44336", 48, 48),
    "kefu_weixin": ("rect", "#1AAD19", 240, 240), "jiangli_sucess_icon": ("circle", "#4CAF50", 96, 96),
    "money_left_pic": ("circle", "#FF9800", 48, 48),
    "category_more_icon": ("circle", "#607D8B", 48, 48),
    # animated entries, shown as still pictures
    "qiandao_gif": ("circle", "#FF9800", 96, 96), "ssxb_gif": ("circle", "#E91E63", 96, 96),
    "waimai_gif": ("circle", "#FFC107", 96, 96), "wph_gif": ("circle", "#F10180", 96, 96),
    "hhyx_right_gif": ("circle", "#8BC34A", 96, 96),
    # pictures and backgrounds
    "guid_pic1": ("rect", "#FF9966", 360, 640), "guid_pic2": ("rect", "#FF681C", 360, 640),
    "guid_pic3": ("rect", "#FF1919", 360, 640), "first_login_pic": ("rect", "#FFDFCC", 300, 200),
    "bdsj_pic": ("rect", "#B3E5FC", 300, 200), "tbsq_pic": ("rect", "#FFCCBC", 300, 200),
    "duihuan_pic": ("rect", "#FFE082", 300, 200), "invite_pic": ("rect", "#FF8A80", 300, 200),
    "llsp_pic": ("rect", "#CE93D8", 300, 200), "mrsg_pic": ("rect", "#A5D6A7", 300, 200),
    "qiandao_pic": ("rect", "#FFCC80", 300, 200), "spfx_pic": ("rect", "#90CAF9", 300, 200),
    "use_guize_pic": ("rect", "#FFAB91", 360, 640), "get_your_defects": ("rect", "#E0E0E0", 300, 200),
    "xsqg_bg": ("rect", "#FF554C", 360, 160), "hhyx_left_bg": ("rect", "#FFF3E0", 160, 160),
    "search_hot_bg": ("rect", "#FFF3E0", 360, 120), "dh_dialog_top_bg": ("rect", "#FF7029", 300, 120),
    "invite_dialog_bg": ("rect", "#FF3D3D", 300, 360), "invite_dialog_but_bg": ("rect", "#FFE082", 200, 48),
    "yyg_dialog_bg": ("rect", "#FFF8E1", 300, 360), "yyg_dialog_but_bg": ("rect", "#FF681C", 200, 48),
    "today_go": ("rect", "#FF1919", 360, 80),
}


def draw(name, shape, colour, w, h):
    img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    (d.ellipse if shape == "circle" else d.rectangle)([0, 0, w - 1, h - 1], fill=colour)
    img.save(os.path.join(RES, "mipmap-xxhdpi", name + ".png"), optimize=True)


def beep():
    rate, secs, freq = 8000, 0.2, 1000
    with wave.open(os.path.join(RES, "raw", "beep.wav"), "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(b"".join(struct.pack("<h", int(12000 * math.sin(2 * math.pi * freq * i / rate)))
                               for i in range(int(rate * secs))))


if __name__ == "__main__":
    os.makedirs(os.path.join(RES, "mipmap-xxhdpi"), exist_ok=True)
    os.makedirs(os.path.join(RES, "raw"), exist_ok=True)
    for name, spec in ART.items():
        draw(name, *spec)
    beep()
