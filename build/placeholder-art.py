#!/usr/bin/env python3
"""Makes the placeholder art, which stands in for the app's missing art: one solid shape for each placeholder image
that was transparent or the same as its neighbours. XML shapes for drawables that the code only shows; small PNG files
for assets that the code decodes. Run from the project root."""
import struct
import zlib

RES = "src/main/res/drawable/"
ASSETS = "src/main/assets/"
HEAD = '<?xml version="1.0" encoding="utf-8"?>\n<!-- placeholder art: one solid shape -->\n'
NS = 'xmlns:android="http://schemas.android.com/apk/res/android"'


def shape(kind, color, size=None, corners=None, ns=True):
    s = '<shape %sandroid:shape="%s">' % (NS + " " if ns else "", kind)
    if corners:
        s += '<corners android:radius="%s" />' % corners
    if size:
        s += '<size android:width="%s" android:height="%s" />' % size
    return s + '<solid android:color="#FF%s" /></shape>' % color


def xml(name, body):
    with open(RES + name + ".xml", "w") as f:
        f.write(HEAD + body + "\n")


def png(path, w, h, color, diameter=None, band=0):
    """A filled circle of this diameter (else as wide as the image), centred; with band, only its top rows filled."""
    r, g, b = (int(color[i:i + 2], 16) for i in (0, 2, 4))
    rows = []
    for y in range(h):
        row = bytearray(b"\0")
        for x in range(w):
            if band:
                a = 255 if y < band else 0
            else:
                cx, cy, rad = w / 2, h / 2, (diameter or min(w, h)) / 2
                n = sum(1 for i in range(4) for j in range(4)
                        if (x + (i + .5) / 4 - cx) ** 2 + (y + (j + .5) / 4 - cy) ** 2 <= rad * rad)
                a = n * 255 // 16
            row += bytes((r, g, b, a)) if a else b"\0\0\0\0"
        rows.append(bytes(row))

    def chunk(t, data):
        return struct.pack(">I", len(data)) + t + data + struct.pack(">I", zlib.crc32(t + data))

    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
    data += chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b"")
    with open(ASSETS + path, "wb") as f:
        f.write(data)


# filter drawer icons (24dp with a clear margin, beside their title; black when off, grey when disabled, their own colour when on)
for name, color in [("button_login", "00897B"), ("menu_addpersonal", "43A047"), ("menu_camera", "FFB300"),
                    ("menu_coffee_sel", "8D6E63"), ("menu_credits_sel", "C0CA33"), ("menu_filter_sel", "5E35B1"),
                    ("menu_location", "E53935"), ("menu_messages_sel", "1E88E5"), ("menu_moon_sel", "3949AB"),
                    ("menu_note_sel", "FB8C00"), ("menu_profile", "00ACC1"), ("menu_qr", "D81B60"),
                    ("menu_schedule", "7CB342"), ("menu_schedule_sel", "039BE5"), ("menu_send", "8E24AA"),
                    ("menu_star_sel", "F4511E"), ("menu_sun_sel", "FDD835"), ("menuab_add_b", "26A69A")]:
    xml(name, '<inset %s android:inset="4dp">%s</inset>' % (NS, shape("oval", color, ("16dp", "16dp"), ns=False)))

# action bar icons (20dp, tinted white on the banner): told apart by their outline
xml("button_login_xml", shape("rectangle", "00897B", ("20dp", "20dp")))
xml("delete_x_b_xml", shape("oval", "E53935", ("20dp", "20dp")))
xml("button_action_search_xml", shape("rectangle", "1E88E5", ("20dp", "20dp"), "6dp"))

# exhibitor tab bar icons (22dp beside their label)
xml("tab_list_sta_b_xml", shape("rectangle", "1E88E5", ("22dp", "22dp")))
xml("tab_maps_sta_b_xml", shape("rectangle", "43A047", ("22dp", "22dp")))
xml("tab_listsort_sta_b_xml", shape("rectangle", "FB8C00", ("22dp", "22dp")))

# expandable group indicator (white on the banner-coloured headers): a small mark, square when closed, round when open
mark = '<layer-list><item android:gravity="center" android:width="12dp" android:height="12dp">%s</item></layer-list>'
xml("carat_w_xml", '<selector %s>\n  <item android:state_expanded="true">%s</item>\n  <item>%s</item>\n</selector>'
    % (NS, mark % shape("oval", "FFFFFF", ns=False), mark % shape("rectangle", "FFCA28", ns=False)))

xml("disclosurebutton_w", shape("oval", "FFFFFF", ("16dp", "16dp")))
xml("cell_wrapper_drop_shadow_background", shape("rectangle", "D6D6D6"))
for name, color in [("ic_notification_chat", "1E88E5"), ("ic_notification_content_event", "43A047"),
                    ("ic_notification_place", "E53935"), ("ic_notification_warning", "FB8C00")]:
    xml(name, shape("oval", color, ("24dp", "24dp")))
for name, color in [("ol_detail", "7E57C2"), ("ol_list", "26A69A"), ("ol_map", "EF5350"), ("ol_schedule", "42A5F5")]:
    xml(name, shape("rectangle", color, ("240dp", "160dp")))

# main tab icons, scaled to 30dp (the selected tab is recoloured by the code)
for name, color in [("home", "D32F2F"), ("agenda", "F57C00"), ("speakers", "388E3C"), ("expo", "7B1FA2"),
                    ("schedule", "0097A7"), ("media", "C2185B"), ("map", "689F38"), ("search", "1976D2"),
                    ("star", "FFA000"), ("contacts", "5D4037"), ("url", "00796B"), ("settings", "512DA8"),
                    ("about", "E64A19"), ("more", "455A64")]:
    for suffix, px in [("", 30), ("@2x", 60), ("@3x", 90)]:
        png("images/tab_%s_sta_b%s.png" % (name, suffix), px, px, color)

# share buttons' icons on the banner colour, scaled by the screen density
for name, color in [("twitter", "4FC3F7"), ("linkedin", "AED581"), ("email", "FFD54F")]:
    png("images/nav_%s.png" % name, 24, 24, color)
    png("images/nav_%s@2x.png" % name, 48, 48, color)

png("images/button_camera@2x.png", 60, 60, "43A047")      # profile photo: add (30dp)
png("images/button_x@2x.png", 60, 60, "E53935")           # profile photo: remove (30dp)
png("images/edit.png", 30, 30, "FFB300")                  # contact card buttons (30dp, 35dp)
png("images/delete.png", 35, 35, "EF5350")
png("images/contact_card.png", 240, 180, "00695C", band=40)  # a band behind the white org line
png("images/disclosurebutton@2x.png", 32, 32, "78909C")   # row accessory (16dp)
png("images/ep_directions_w.png", 24, 24, "00897B")       # routing banner on the map page
png("event_static_images/sponsor.png", 300, 300, "5C6BC0", 150)  # on the white sponsor screen
