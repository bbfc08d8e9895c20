package de.renmezo.oasisplayer.radio
