// STAND-IN for the player's JS core (js/oasis-native.js, the maker's, not in the tree), written from what the
// Kotlin side calls: oasisNative.setLoggingEnabled, createPlaybackApi({nativePlayerApi}) and createCoreApi({...}).
// It keeps the playlist, has the native player load and play the chosen source of the current content resource,
// and turns the native playback events into the UI state (nativeUi.setState), the core events (on) and the
// tracking events (tracking providers) that the Kotlin side reads. A content resource's adUrl (a VAST document)
// plays as a preroll with viewability events; a requested midroll is tracked as an empty ad roll. Timers come from
// the bridge's setTimeout.
var oasisNative = (function () {
  var loggingEnabled = false;
  var POSITION_INTERVAL_MS = 250;

  function log(message) {
    if (loggingEnabled) console.log('[oasis-native] ' + message);
  }

  function copy(value) {
    return JSON.parse(JSON.stringify(value));
  }

  function createPlaybackApi(options) {
    var api = { nativePlayerApi: options.nativePlayerApi, listener: null };
    api.emitNativePlayerEvent = function (eventName, payload) {
      log('native event ' + eventName + ' ' + JSON.stringify(payload));
      if (api.listener) api.listener(eventName, payload || {});
    };
    return api;
  }

  function createCoreApi(options) {
    var playback = options.playbackApi;
    var player = playback.nativePlayerApi;
    var listeners = {};
    var trackers = [];
    var nativeUi = null;
    var enhancer = null;
    var tokens = {};
    var tokenCallback = null;
    var playlist = [];
    var index = null;
    var playWhenReady = false;
    var loaded = false;
    var started = false;
    var destroyed = false;
    var timer = null;
    var state = {
      isPlaying: false, isPaused: false, isSeeking: false, isStalling: false, isReadyForPlayback: false,
      isStarted: false, isActive: true, isLiveEdge: false, isMuted: false, volume: player.volume,
      isFullscreen: false, isLivestream: false, position: null, duration: null, playlist: [], playlistIndex: null,
      playlistEnded: false, recommendations: [], error: null, isAd: false
    };

    function emit(eventName, payload) {
      (listeners[eventName] || []).forEach(function (cb) { cb(payload || {}); });
    }

    function current() {
      return index === null ? null : playlist[index] || null;
    }

    function track(eventName, extra) {
      var item = current();
      var payload = {
        content: item ? { id: item.id, contentType: item.contentType, title: item.title } : {},
        runtime: { position: state.position, duration: state.duration, isInFullscreen: state.isFullscreen }
      };
      for (var key in extra || {}) payload[key] = extra[key];
      trackers.forEach(function (tracker) { tracker.track(eventName, payload); });
    }

    function push() {
      state.playlist = playlist;
      state.playlistIndex = index;
      if (nativeUi) nativeUi.setState(copy(state));
    }

    function fail(type, message, code) {
      state.error = { type: type, code: code === undefined ? null : code, message: message, cause: null, payload: null };
      state.isPlaying = false;
      state.isReadyForPlayback = true;
      stopTicking();
      track('Error', { error: { type: type, message: message } });
      push();
    }

    function tick() {
      timer = null;
      if (destroyed || !state.isPlaying) return;
      var info = player.currentPositionInfo;
      state.position = info.position;
      state.isLiveEdge = state.isLivestream && (info.distanceToLive === undefined || info.distanceToLive < 10);
      push();
      emit('positionchange', { position: state.position });
      timer = setTimeout(tick, POSITION_INTERVAL_MS);
    }

    function startTicking() {
      if (timer === null) timer = setTimeout(tick, POSITION_INTERVAL_MS);
    }

    function stopTicking() {
      if (timer !== null) clearTimeout(timer);
      timer = null;
    }

    function toNativeSource(source) {
      return { url: source.url, mimetype: source.mimetype || source.mimeType };
    }

    function load() {
      var item = current();
      stopTicking();
      loaded = false;
      started = false;
      state.error = null;
      state.isPlaying = false;
      state.isPaused = false;
      state.isStarted = false;
      state.playlistEnded = false;
      state.position = item && item.position !== undefined ? item.position : null;
      state.duration = null;
      state.isAudioOnly = false;
      state.isLivestream = !!item && String(item.contentType).toLowerCase() === 'live';
      if (!item) return push();
      track('Lifecycle Create');
      if (!item.sources || item.sources.length === 0) {
        return fail('playback_no_source_provided', 'The content resource has no source.');
      }
      push();
      if (!playPreroll(item)) loadContent(item);
    }

    function loadContent(item) {
      var loadingIndex = index;
      player.loadSource(toNativeSource(player.getPreferredSource(item.sources)), state.position).then(function () {
        log('source loaded for index ' + loadingIndex + ', playWhenReady ' + playWhenReady);
        if (destroyed || loadingIndex !== index) return;
        loaded = true;
        emit('contentloaded', { playlistIndex: index });
        // The last content of the playlist asks the app for recommendations to show when it ends.
        if (index === playlist.length - 1) emit('requirerecommendations', {});
        if (playWhenReady) player.play();
      }, function (error) {
        log('loadSource failed: ' + error);
      });
    }

    // Ads: the VAST document at a content resource's adUrl names a linear ad that plays before the content. Its
    // viewability events go to the viewability providers with the ad in the core's JSON form of the VAST (ad ids
    // and attributes as $name, elements in lower case).
    var viewabilityProviders = [];
    var ad = null;
    var QUARTILES = ['AdVideoFirstQuartile', 'AdVideoMidpoint', 'AdVideoThirdQuartile'];

    function vastText(xml, tag) {
      var match = new RegExp('<' + tag + '(?:\\s[^>]*)?>\\s*(?:<!\\[CDATA\\[)?\\s*([\\s\\S]*?)\\s*(?:\\]\\]>)?\\s*</' + tag + '>').exec(xml);
      return match ? match[1] : null;
    }

    function parseVast(xml, adUrl) {
      var id = (/<Ad\s[^>]*id="([^"]*)"/.exec(xml) || [])[1];
      var media = vastText(xml, 'MediaFile');
      if (!id || !media) return null;
      // A relative media file is read against the VAST document's address.
      if (media.indexOf('://') < 0) media = adUrl.replace(/[^\/]*$/, '') + media;
      var verifications = [];
      var pattern = /<Verification([^>]*)>([\s\S]*?)<\/Verification>/g, match;
      while ((match = pattern.exec(xml)) !== null) {
        var verification = { javascriptresource: { value: vastText(match[2], 'JavaScriptResource') } };
        var vendor = /vendor="([^"]*)"/.exec(match[1]);
        if (vendor) verification.$vendor = vendor[1];
        var parameters = vastText(match[2], 'VerificationParameters');
        if (parameters) verification.verificationparameters = { value: parameters };
        verifications.push(verification);
      }
      var duration = (vastText(xml, 'Duration') || '0').split(':').reduce(function (s, v) { return s * 60 + parseFloat(v); }, 0);
      return { media: media, duration: duration, quartile: 0, started: false, payload: {
        adCursor: { adScheduleTimeOffset: 'start', adPodIndex: 0 },
        adResource: { vast: { ad: [{ $id: id, inline: { adverifications: { verification: verifications } } }] } } } };
    }

    function adTrack(eventName) {
      var payload = copy(ad.payload);
      payload.duration = ad.duration;
      payload.isMuted = state.isMuted;
      payload.volume = state.volume;
      viewabilityProviders.forEach(function (provider) { provider.track(eventName, payload); });
    }

    /** Fetches and plays the item's preroll, then its content; false when the item has no ad to play. */
    function playPreroll(item) {
      if (!item.adUrl || item.adPlayed) return false;
      item.adPlayed = true;
      var loadingIndex = index;
      var xhr = new XMLHttpRequest();
      xhr.onload = xhr.onerror = function () {
        if (destroyed || loadingIndex !== index) return;
        ad = xhr.status === 200 ? parseVast(xhr.responseText, item.adUrl) : null;
        if (!ad) {
          track('AdRoll Empty', { ad: { rollName: 'preroll' } });
          return loadContent(item);
        }
        state.isAd = true;
        state.position = 0;
        state.duration = ad.duration;
        state.adPositionWithinRoll = 1;
        state.adRollLength = 1;
        push();
        adTrack('AdLoaded');
        player.loadSource({ url: ad.media, mimetype: 'video/mp4' }, 0).then(function () {
          if (destroyed || loadingIndex !== index) return;
          loaded = true;
          if (playWhenReady) player.play();
        }, function (error) {
          log('ad loadSource failed: ' + error);
        });
      };
      xhr.open('GET', item.adUrl);
      xhr.send();
      return true;
    }

    function adTick(current) {
      if (destroyed || ad !== current) return;
      var position = player.currentPositionInfo.position;
      while (ad.quartile < 3 && position >= ad.duration * (ad.quartile + 1) / 4) adTrack(QUARTILES[ad.quartile++]);
      state.position = position;
      push();
      ad.timer = setTimeout(function () { adTick(current); }, POSITION_INTERVAL_MS);
    }

    /** The native events while an ad plays. */
    function onAdEvent(eventName) {
      switch (eventName) {
        case 'onPlaying':
          state.isPlaying = true;
          state.isPaused = false;
          if (!ad.started) {
            ad.started = true;
            adTrack('AdImpression');
            adTrack('AdVideoStart');
            adTick(ad);
          } else {
            adTrack('AdPlaying');
          }
          break;
        case 'onPaused':
          state.isPlaying = false;
          state.isPaused = true;
          adTrack('AdPaused');
          break;
        case 'onPlaybackFinished':
          if (ad.timer) clearTimeout(ad.timer);
          while (ad.quartile < 3) adTrack(QUARTILES[ad.quartile++]);
          adTrack('AdVideoComplete');
          ad = null;
          state.isAd = false;
          state.position = current().position !== undefined ? current().position : null;
          state.duration = state.adPositionWithinRoll = state.adRollLength = null;
          state.isPlaying = false;
          loaded = false;
          push();
          loadContent(current());
          return;
        default:
          return;
      }
      push();
    }

    function setIndex(newIndex) {
      if (newIndex === null || newIndex < 0 || newIndex >= playlist.length) return;
      index = newIndex;
      emit('playlistindexchanged', { playlistIndex: index });
      load();
    }

    function onNativeEvent(eventName, payload) {
      if (destroyed) return;
      if (ad && ['onPlaying', 'onPaused', 'onPlaybackFinished'].indexOf(eventName) >= 0) return onAdEvent(eventName);
      switch (eventName) {
        case 'onSourceLoad':
          state.isReadyForPlayback = false;
          break;
        case 'onStallStarted':
          state.isStalling = true;
          track('Stall Started');
          break;
        case 'onStallEnded':
          state.isStalling = false;
          state.isReadyForPlayback = true;
          break;
        case 'onPlaying':
          state.isPlaying = true;
          state.isPaused = false;
          state.isStarted = true;
          state.duration = player.duration;
          state.isAudioOnly = player.isAudioOnly();
          if (state.duration === null || state.duration === undefined) state.isLivestream = true;
          if (!started) {
            started = true;
            track('Content Begin');
          }
          emit('playing', {});
          startTicking();
          break;
        case 'onPaused':
          state.isPlaying = false;
          state.isPaused = true;
          stopTicking();
          emit('paused', {});
          track('Pause');
          break;
        case 'onPlaybackFinished':
          state.isPlaying = false;
          stopTicking();
          track('Content Complete');
          if (index !== null && index + 1 < playlist.length) {
            setIndex(index + 1);
          } else {
            state.playlistEnded = true;
            emit('playlistend', {});
          }
          break;
        case 'onSeek':
          state.isSeeking = true;
          track('Position Seek');
          break;
        case 'onSeeked':
          state.isSeeking = false;
          if (payload.position !== undefined) state.position = payload.position;
          break;
        case 'onVolumeChanged':
          state.volume = payload.volume;
          state.isMuted = payload.isMuted;
          break;
        case 'onFullscreenEntered':
        case 'onFullscreenExited':
          state.isFullscreen = eventName === 'onFullscreenEntered';
          emit(state.isFullscreen ? 'fullscreenentered' : 'fullscreenexited', {});
          track('Fullscreen Change');
          break;
        case 'onError':
          fail(payload.type || 'playback', payload.message || 'Playback failed', payload.code);
          return;
        case 'onMetadataReceived':
          emit('metadatareceived', payload);
          if (payload.type === 'interaction' && payload.data && payload.data.__type === 'midroll') {
            log('midroll requested: ' + JSON.stringify(payload.data.slots));
            track('AdRoll Empty', { ad: { rollName: 'midroll' } });
            emit('adrollempty', { rollName: 'midroll' });
          }
          break;
        case 'onAppBackgrounded':
          track('App Backgrounded');
          break;
        case 'onAppForegrounded':
          track('App Foregrounded');
          break;
        default:
          return;
      }
      push();
    }
    playback.listener = onNativeEvent;

    var uiActions = {
      play: function () { core.play(); },
      pause: function () { core.pause(); },
      mute: function () { core.mute(); },
      unmute: function () { core.unmute(); },
      setVolume: function (payload) { player.setVolume(payload.volume, 'user'); },
      // In a livestream the position 0 is the live edge (the controls' back to live).
      seekTo: function (payload) {
        return state.isLivestream && payload.position === 0 ? player.seekToLive() : player.seek(payload.position);
      },
      seek: function (payload) { player.seek((state.position || 0) + payload.offset); },
      seekStart: function () { state.isSeeking = true; },
      seekEnd: function () { state.isSeeking = false; },
      selectSubtitle: function (payload) { player.selectSubtitle(payload); },
      selectAudioTrack: function (payload) { player.selectAudioTrack(payload); },
      replay: function () { load(); },
      skipToNextVideo: function () { setIndex(index + 1); },
      skipToPreviousVideo: function () { setIndex(index - 1); },
      skipToPlaylistIndex: function (payload) { setIndex(payload.playlistIndex); },
      skipToNextTeaser: function () { setIndex(index + 1); },
      playRecommendationIndex: function (payload) {
        var recommendation = state.recommendations[payload.recommendationIndex];
        if (recommendation) core.setContent(recommendation);
      },
      enterFullscreen: function () { player.enterFullscreen(); },
      exitFullscreen: function () { player.exitFullscreen(); }
    };

    var core = {
      setToken: function (token, value) { tokens[token] = value; },
      setContent: function (contentResource) {
        playlist = [contentResource];
        index = null;
        setIndex(0);
      },
      setNativeUi: function (ui) {
        nativeUi = ui;
        ui.setActions(uiActions);
        push();
      },
      addContent: function (contentResources) {
        for (var i = 0; i < contentResources.length; i++) playlist.push(contentResources[i]);
        push();
      },
      getPosition: function () { return state.position || 0; },
      isLivestream: function () { return state.isLivestream; },
      getPlaylistIndex: function () { return index; },
      mute: function () { player.mute('api'); },
      unmute: function () { player.unmute('api'); },
      pause: function () {
        playWhenReady = false;
        player.pause();
      },
      play: function () {
        playWhenReady = true;
        if (loaded) player.play();
      },
      seekTo: function (secondsOrTimestamp) {
        // Positions above a day's seconds are wall-clock milliseconds.
        if (secondsOrTimestamp > 86400) player.seekToMsecsSinceEpoch(secondsOrTimestamp);
        else player.seek(secondsOrTimestamp);
      },
      setContentResourceEnhancer: function (fn) { enhancer = fn; },
      removeContentAtIndex: function (i) {
        playlist.splice(i, 1);
        if (index !== null && i < index) index--;
        push();
      },
      removeNativeUi: function () { nativeUi = null; },
      setPlaylistIndex: function (i) { setIndex(i); },
      setRecommendations: function (contentResources) {
        state.recommendations = contentResources;
        push();
      },
      track: function (eventName, payload) { trackers.forEach(function (t) { t.track(eventName, payload); }); },
      validateEvents: function () {},
      destroy: function (param) {
        if (destroyed) return;
        var reason = param && param.reason;
        track(reason ? 'Lifecycle Abort' : 'Lifecycle End', reason ? { runtime: { lifecycleAbortReason: reason } } : {});
        destroyed = true;
        stopTicking();
        player.destroy();
        emit('destroyed', {});
      },
      on: function (eventName, cb) { (listeners[eventName] = listeners[eventName] || []).push(cb); },
      addTrackingProvider: function (provider) { trackers.push(provider); },
      addAdvertisementViewabilityProvider: function (provider) { viewabilityProviders.push(provider); },
      registerTokenCallback: function (cb) { tokenCallback = cb; },
      loadUserSettings: function () {}
    };
    log('core created, version ' + options.versionString);
    return core;
  }

  return {
    setLoggingEnabled: function (enabled) { loggingEnabled = !!enabled; },
    createPlaybackApi: createPlaybackApi,
    createCoreApi: createCoreApi
  };
})();
