// Stand-in for the tracking script etBootstrap.js (the maker's, not in the tree), run by the JS bridge.
// setup(url) keeps the config URL but does NOT fetch it: EasyTrackerService names a placeholder host, and CONFIG
// below stands in for the configuration that URL would give.
// Consent enables each provider whose vendor has consent (or legitimate interest) and disables the others; page,
// event and media tracking become commands {provider, type, data} for the enabled providers, handed to the native
// trackers through jsBridge.processCommands. The context set last is kept: its CONFIG.partnerParameters keys go to
// adjust as session partner parameters.
var CONFIG = {
    providers: {
        oewa: { vendor: "daltalix", config: { offerId: "puls24-oewa" } },
        ivw: { vendor: "daltalix", config: { offerId: "puls24-ivw" } },
        adjust: { vendor: "adjust", config: { appToken: "puls24sandbx", environment: "sandbox" } }
    },
    // event name -> adjust event token
    adjustEventTokens: { app_open: "abc123", share: "def456" },
    partnerParameters: ["section", "userType"],
    // media event name -> DaltaLix video event type; other media events are not measured
    videoEventTypes: {
        "Content Begin": "videoEventTypePlay",
        "Lifecycle Play": "videoEventTypePlay",
        "Pause": "videoEventTypePause",
        "Position Seek": "videoEventTypeSeekForward",
        "Content Complete": "videoEventTypeStop",
        "Lifecycle End": "videoEventTypeStop",
        "Lifecycle Abort": "videoEventTypeStop"
    }
};

var etBootstrap = (function () {
    var configUrl = null;
    var context = {};
    var enabled = {};

    function command(provider, type, data) {
        return { provider: provider, type: type, data: data };
    }

    function send(commands) {
        if (commands.length > 0) jsBridge.processCommands(commands);
    }

    function forEnabled(providers, make) {
        var commands = [];
        providers.forEach(function (provider) {
            if (enabled[provider]) commands.push(command(provider, make.type, make.data));
        });
        return commands;
    }

    function partnerParameters() {
        var commands = [];
        if (!enabled.adjust) return commands;
        CONFIG.partnerParameters.forEach(function (key) {
            var value = context[key];
            if (value === undefined || value === null) return;
            commands.push(command("adjust", "addSessionPartnerParameter", { key: key, value: String(value) }));
        });
        return commands;
    }

    function viewEvent(marketingCode) {
        return { type: "trackViewEvent", data: { marketingCode: marketingCode, eventType: "viewEventTypeAppeared" } };
    }

    return {
        setup: function (url) {
            configUrl = url;
        },

        setContext: function (values) {
            for (var key in values) context[key] = values[key];
            send(partnerParameters());
        },

        enableWithVendorList: function (vendors, attConsent, tcfString) {
            var commands = [];
            var adjustWasEnabled = !!enabled.adjust;
            Object.keys(CONFIG.providers).forEach(function (provider) {
                var settings = CONFIG.providers[provider];
                var consented = (vendors || []).some(function (vendor) {
                    return vendor.id === settings.vendor && (vendor.consent || vendor.legitimateInterestConsent);
                });
                if (consented === !!enabled[provider]) return;
                enabled[provider] = consented;
                commands.push(command(provider, "enable",
                    consented ? { value: true, config: settings.config } : { value: false }));
            });
            if (enabled.adjust && !adjustWasEnabled) commands = commands.concat(partnerParameters());
            send(commands);
        },

        trackPage: function (payload) {
            var code = payload.marketingCode || payload.screenName;
            send(forEnabled(["oewa", "ivw"], viewEvent(code)));
            jsBridge.emit("page", payload);
        },

        trackEvent: function (name, payload) {
            var token = CONFIG.adjustEventTokens[name];
            if (token) send(forEnabled(["adjust"], { type: "trackEvent", data: { eventToken: token } }));
            jsBridge.emit(name, payload);
        },

        trackMedia: function (name, payload) {
            var eventType = CONFIG.videoEventTypes[name];
            if (!eventType) return;
            var code = payload.marketingCode || context.marketingCode || "video";
            send(forEnabled(["oewa", "ivw"], { type: "trackVideoEvent", data: { marketingCode: code, eventType: eventType } }));
            jsBridge.emit(name, payload);
        }
    };
})();
