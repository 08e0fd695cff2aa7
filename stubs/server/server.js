// Stand-in for the Batak game server, which cannot be had. It keeps rooms in memory, deals the
// cards, plays the bot seats by the app's own rules and answers the few REST calls the app makes.
// Usage: node server.js [port]   (or env PORT; default 3000). Timings come from env, see README.
//
// Socket.IO (path /socket.io, Engine.IO 3 allowed for the Java client 1.x): every payload both
// ways is one String, Base64 of gzip of the UTF-8 JSON. Events in: connectRoom,
// connectToRandomRoom, sendMessageRoom, updateRoom, disconnectRoom, infoMessage. Events out:
// onConnectedRoom, onUserConnectedRoom, onUserDisconnectedRoom, onUpdateRoom, onUpdateRoomCard,
// onMessage, onInfoMessage. Seats are the server turns 0..maxUserCount-1.
'use strict';

const http = require('http');
const zlib = require('zlib');
const crypto = require('crypto');
const { Server } = require('socket.io');

const num = (value, def) => (isNaN(parseInt(value, 10)) ? def : parseInt(value, 10));
const PORT = num(process.argv[2], num(process.env.PORT, 3000));
const BOT_DELAY = num(process.env.BOT_DELAY_MS, 700);       // before each bot move
const FILL_DELAY = num(process.env.FILL_DELAY_MS, 1000);    // from a join to filling empty seats with bots
const START_DELAY = num(process.env.START_DELAY_MS, 3000);  // from a full room to the first deal
const HAND_DELAY = num(process.env.HAND_DELAY_MS, 9000);    // from a hand's last card to the next deal
const GAME_DELAY = num(process.env.GAME_DELAY_MS, 15000);   // from the last hand to a new game; < 0: none
const LEAVE_GRACE = 60000;                                  // a dropped socket's user leaves after this

const BOT_NAMES = ['Ahmet', 'Ayşe', 'Mehmet', 'Zeynep', 'Mustafa', 'Elif', 'Emre', 'Fatma', 'Murat',
    'Selin', 'Kemal', 'Hülya'];
const rooms = new Map();       // roomToken -> room
const known = new Map();       // userId -> User, for the rank list
const graceTimers = new Map(); // userId -> timer of a dropped socket
let botCount = 0;

const encode = (obj) => zlib.gzipSync(Buffer.from(JSON.stringify(obj), 'utf8')).toString('base64');
const decode = (arg) => JSON.parse(zlib.gunzipSync(Buffer.from(String(arg), 'base64')).toString('utf8'));

const httpServer = http.createServer(onHttp);
const io = new Server(httpServer, { allowEIO3: true });

// ---------------------------------------------------------------- rooms and users

function newRoom(roomToken, ownerUser, properties) {
    const props = Object.assign({ gameMode: '0', handCount: '1', kozKesilmeli: 'true', minLevel: '0',
        handTime: '15', finishPercent: 'Farketmez', roomVersion: '1' }, properties);
    Object.keys(props).forEach((k) => { props[k] = String(props[k]); });
    const mode = num(props.gameMode, 0);
    const room = { roomToken, maxUserCount: mode === 2 ? 3 : 4, users: [], properties: props,
        ownerUser, mode, game: null };
    rooms.set(roomToken, room);
    return room;
}

const roomJson = (r) => ({ roomToken: r.roomToken, maxUserCount: r.maxUserCount, users: r.users,
    properties: r.properties, ownerUser: r.ownerUser });
const humans = (r) => r.users.filter((u) => !u.isBot);
const seated = (r, userId) => r.users.some((u) => u.userId === userId && !u.isBot);

function send(userId, event, payload) {
    io.to('u:' + userId).emit(event, encode(payload));
}

function toHumans(r, event, payload, exceptUserId) {
    humans(r).forEach((u) => { if (u.userId !== exceptUserId) send(u.userId, event, payload); });
}

function newBot(seat) {
    botCount++;
    const score = 50 + Math.floor(Math.random() * 5000);
    const bot = { userId: 'bot-' + botCount, name: BOT_NAMES[botCount % BOT_NAMES.length],
        avatarIndex: botCount % 11, isBot: true, isGuest: false, isBotGuest: false, turn: seat,
        oldScore: score, score, level: 0, win: 0, lose: 0, rank: 0 };
    known.set(bot.userId, bot);
    return bot;
}

function join(socket, state, random) {
    const user = state.user || {};
    const userId = user.userId || socket.data.userId;
    const reply = (statusCode, r) => socket.emit('onConnectedRoom', encode({ statusCode,
        roomToken: r ? r.roomToken : state.roomToken, room: r ? roomJson(r) : undefined }));
    if (!userId) return reply(1);
    if (!socket.data.userId) bind(socket, userId);
    let r;
    let seat = user.turn;
    if (random) {
        const mode = num(state.gameMode, 0);
        r = [...rooms.values()].find((x) => x.mode === mode && !x.game && x.users.length < x.maxUserCount)
            || newRoom(crypto.randomUUID(), user, { gameMode: String(mode) });
        seat = [...Array(r.maxUserCount).keys()].find((s) => !r.users.some((u) => u.turn === s));
    } else {
        r = rooms.get(state.roomToken);
        if (!r) return reply(3);
    }
    if (r.users.some((u) => u.userId === userId)) return reply(7, r);
    if (r.users.length >= r.maxUserCount) return reply(2, r);
    if (!(seat >= 0 && seat < r.maxUserCount) || r.users.some((u) => u.turn === seat)) return reply(5, r);
    rooms.forEach((other) => { if (other !== r) leave(other, userId); });
    const me = Object.assign({}, user, { userId, turn: seat, isBot: false });
    r.users.push(me);
    r.users.sort((a, b) => a.turn - b.turn);
    known.set(userId, me);
    console.log('user ' + userId + ' sat at ' + seat + ' in room ' + r.roomToken + ' (mode ' + r.mode + ')');
    reply(0, r);
    toHumans(r, 'onUserConnectedRoom', { statusCode: 0, roomToken: r.roomToken, user: me, room: roomJson(r) }, userId);
    fillLater(r);
}

// Before the first deal: fills the empty seats with bots, then deals once the room is full.
function fillLater(r) {
    if (r.game) return;
    clearTimeout(r.fillTimer);
    clearTimeout(r.startTimer);
    r.fillTimer = setTimeout(() => {
        for (let seat = 0; seat < r.maxUserCount; seat++) {
            if (r.users.some((u) => u.turn === seat)) continue;
            const bot = newBot(seat);
            r.users.push(bot);
            r.users.sort((a, b) => a.turn - b.turn);
            toHumans(r, 'onUserConnectedRoom', { statusCode: 0, roomToken: r.roomToken, user: bot, room: roomJson(r) });
        }
        r.startTimer = setTimeout(() => {
            r.game = { handIndex: 0, hand: null, history: [], tokens: new Set() };
            deal(r);
        }, START_DELAY);
    }, FILL_DELAY);
}

// Removes a human. During a game a bot takes the seat; the room goes when no human is left.
function leave(r, userId) {
    const i = r ? r.users.findIndex((u) => u.userId === userId && !u.isBot) : -1;
    if (i < 0) return;
    const gone = r.users[i];
    let bot;
    if (r.game) {
        bot = newBot(gone.turn);
        r.users[i] = bot;
    } else {
        r.users.splice(i, 1);
    }
    console.log('user ' + userId + ' left room ' + r.roomToken);
    if (humans(r).length === 0) {
        [r.fillTimer, r.startTimer, r.botTimer, r.dealTimer].forEach(clearTimeout);
        rooms.delete(r.roomToken);
        return;
    }
    toHumans(r, 'onUserDisconnectedRoom', { statusCode: 0, roomToken: r.roomToken, user: gone, room: roomJson(r), bot });
    if (r.game) scheduleBot(r); else fillLater(r);
}

// ---------------------------------------------------------------- the hand, as the clients keep it

const cardMsg = (c, seat) => ({ type: c.type, number: c.number, image: (c.number - 2) * 4 + c.type, turn: seat, isDroppedCard: false });
const sameCard = (a, b) => a.type === b.type && a.number === b.number;

// 52 cards; modes 0, 1, 3: card k to seat k % 4; Gömmeli: cards 0-3 face down, card 4+3i+j to seat j.
function deal(r) {
    const g = r.game;
    const n = r.maxUserCount;
    const cards = [];
    for (let type = 0; type < 4; type++) for (let number = 2; number <= 14; number++) cards.push({ type, number });
    for (let i = cards.length - 1; i > 0; i--) {
        const j = crypto.randomInt(i + 1);
        [cards[i], cards[j]] = [cards[j], cards[i]];
    }
    const h = { dealToken: crypto.randomUUID(), hands: [...Array(n)].map(() => []), hidden: [],
        opener: g.handIndex % n, phase: 'bid', decisions: Array(n).fill(0), bid: r.mode === 0 ? 4 : 7,
        whoBid: -1, trump: -1, trick: [], played: [] };
    h.turn = h.opener;
    const dealt = cards.map((c, k) => {
        const seat = n === 3 ? (k < 4 ? 0 : (k - 4) % 3) : k % 4;
        if (n === 3 && k < 4) h.hidden.push(c); else h.hands[seat].push(c);
        return cardMsg(c, seat);
    });
    const msg = { type: 0, cards: dealt, turn: 0, whoBid: -1, messageToken: h.dealToken, userName: 'server' };
    g.hand = h;
    g.history = [msg];
    g.tokens.add(msg.messageToken);
    console.log('room ' + r.roomToken + ': hand ' + (g.handIndex + 1) + ' dealt, opener seat ' + h.opener);
    toHumans(r, 'onUpdateRoomCard', { statusCode: 0, roomToken: r.roomToken, data: [msg] });
    scheduleBot(r);
}

// Applies one move to the room's model by the client's rules; false when it is not that seat's move.
function apply(r, m) {
    const h = r.game.hand;
    const n = r.maxUserCount;
    const seat = m.turn;
    if (m.type === 7) {
        if (h.phase !== 'bid' || seat !== h.turn) return false;
        h.turn = (seat + 1) % n;
        if (r.mode === 3) {
            // Koz Maça: every seat bids once from the opener; then the opener sends the trump.
            h.decisions[seat] = 1;
            if (h.decisions.every((d) => d !== 0)) {
                h.whoBid = h.opener;
                h.phase = 'trump';
            }
            return true;
        }
        if (m.bid) {
            h.whoBid = seat;
            h.bid = m.bid;
            h.decisions[seat] = 1;
        } else {
            h.decisions[seat] = 2;
        }
        const passes = h.decisions.filter((d) => d === 2).length;
        const undecided = h.decisions.filter((d) => d === 0).length;
        if (passes === n) {
            h.whoBid = h.turn;              // all passed: the seat to move takes the minimum
            h.bid = r.mode === 0 ? 4 : 7;
        } else if (h.bid === (r.mode === 2 ? 16 : 13)) {
            h.whoBid = seat;                // the highest bid ends the bidding
        } else if (!(passes === n - 1 && undecided === 0)) {
            while (h.decisions[h.turn] === 2) h.turn = (h.turn + 1) % n;
            return true;
        }
        h.turn = h.whoBid;
        h.phase = 'trump';
        return true;
    }
    if (m.type === 9) {
        if (h.phase !== 'trump' || seat !== h.whoBid) return false;
        h.trump = r.mode === 3 ? 2 : m.trumpCardType;
        if (r.mode === 2) {
            // The bidder buries 4 of his cards and takes the 4 face-down ones.
            const hand = h.hands[seat];
            (m.droppedCards || []).forEach((c) => {
                const i = hand.findIndex((x) => sameCard(x, c));
                if (i >= 0) hand.splice(i, 1);
            });
            hand.push(...h.hidden);
        }
        h.phase = 'play';
        h.turn = h.whoBid;
        return true;
    }
    if (m.type === 1) {
        if (h.phase !== 'play' || seat !== h.turn || !m.playedCard) return false;
        const hand = h.hands[seat];
        const i = hand.findIndex((x) => sameCard(x, m.playedCard));
        if (i >= 0) hand.splice(i, 1);
        const card = { type: m.playedCard.type, number: m.playedCard.number, turn: seat };
        h.trick.push(card);
        h.played.push(card);
        if (h.trick.length < n) {
            h.turn = (seat + 1) % n;
        } else {
            h.turn = trickWinner(h.trump, h.trick);
            h.trick = [];
            if (h.hands.every((x) => x.length === 0)) h.phase = 'done';
        }
        return true;
    }
    return false;
}

// BatakRules.whoWinsTheHand: the highest trump, else the highest card of the led suit.
function trickWinner(trump, trick) {
    const suit = trick.some((c) => c.type === trump) ? trump : trick[0].type;
    return trick.filter((c) => c.type === suit).reduce((a, b) => (b.number > a.number ? b : a)).turn;
}

// Takes moves in order (humans' batches or a bot's move), keeps the hand's history, tells the
// other humans, then lets the next bot act or schedules the next deal.
function accept(r, messages, senderId) {
    const g = r.game;
    if (!g || !g.hand) return;
    const fresh = [];
    messages.forEach((m) => {
        if (!m || !m.messageToken || g.tokens.has(m.messageToken)) return;
        g.tokens.add(m.messageToken);
        g.history.push(m);
        fresh.push(m);
        if (!apply(r, m)) console.log('room ' + r.roomToken + ': move out of turn, not applied: ' + m.messageToken);
    });
    if (fresh.length) toHumans(r, 'onMessage', { statusCode: 0, roomToken: r.roomToken, data: fresh }, senderId);
    const h = g.hand;
    if (h.phase !== 'done' || h.over) return scheduleBot(r);
    h.over = true;
    const total = num(r.properties.handCount, 1);
    const last = g.handIndex + 1 === total;
    console.log('room ' + r.roomToken + ': hand ' + (g.handIndex + 1) + ' over' + (last ? ', game over' : ''));
    g.handIndex = last ? 0 : g.handIndex + 1;
    if (!last || GAME_DELAY >= 0) r.dealTimer = setTimeout(() => deal(r), last ? GAME_DELAY : HAND_DELAY);
}

// ---------------------------------------------------------------- bots

// The seat to move and who moves it: in Eşli the bidder plays his partner's open hand.
function botToMove(r) {
    const h = r.game && r.game.hand;
    if (!h || h.phase === 'done') return null;
    let by = h.turn;
    if (h.phase === 'play' && r.mode === 1 && h.turn === (h.whoBid + 2) % 4) by = h.whoBid;
    const user = r.users.find((u) => u.turn === by);
    return user && user.isBot ? { seat: h.turn, bot: user } : null;
}

function scheduleBot(r) {
    if (r.botTimer || !botToMove(r)) return;
    r.botTimer = setTimeout(() => {
        r.botTimer = null;
        const next = botToMove(r);
        if (next) accept(r, [botMove(r, next.seat, next.bot)], next.bot.userId);
    }, BOT_DELAY);
}

// One bot move in the client's own message format and token format.
function botMove(r, seat, bot) {
    const h = r.game.hand;
    const hand = h.hands[seat];
    const base = { turn: seat, userName: bot.userId, whoBid: -1 };
    if (h.phase === 'bid') {
        let bid;
        if (r.mode === 3) {
            bid = Math.min(13, estimate(hand, 2));
        } else {
            const next = h.bid + 1;
            const hope = estimate(hand, longestSuit(hand)) + (r.mode === 1 ? 3 : 0);
            bid = hope >= next ? next : 0;
        }
        return Object.assign(base, { type: 7, bid, messageToken: 'bid-' + bid + '-' + seat + '-' + h.dealToken });
    }
    if (h.phase === 'trump') {
        const trump = r.mode === 3 ? 2 : longestSuit(hand);
        const msg = Object.assign(base, { type: 9, trumpCardType: trump, whoBid: seat,
            messageToken: 'trump-' + trump + '-' + seat + '-' + h.dealToken });
        if (r.mode === 2) {
            // Buries its 4 lowest cards, non-trumps first.
            const order = (c) => (c.type === trump ? 100 : 0) + c.number;
            msg.droppedCards = hand.slice().sort((a, b) => order(a) - order(b)).slice(0, 4).map((c) => cardMsg(c, seat));
            msg.invisibleCards = h.hidden.map((c) => cardMsg(c, seat));
        }
        return msg;
    }
    const koz = r.properties.kozKesilmeli !== 'false' || r.mode === 3;
    const card = hand.filter((c) => legal(c, hand, h.trick, h.played, h.trump, koz))
        .sort((a, b) => a.number - b.number || a.type - b.type)[0];
    return Object.assign(base, { type: 1, whoBid: h.whoBid, playedCard: cardMsg(card, seat),
        messageToken: 'handPlayed-' + card.type + '-' + card.number + '-' + seat + '-' + h.dealToken });
}

// BatakRules.tryCanUseThisCardForAutoDrop: follow suit and beat, else trump (over-trump), and no
// trump lead before trumps are broken while the rule is on.
function legal(card, hand, trick, played, trump, koz) {
    const has = (cards, type, above) => cards.some((c) => c.type === type && c.number > (above || 0));
    const top = (type) => Math.max(0, ...trick.filter((c) => c.type === type).map((c) => c.number));
    if (trick.length === 0) {
        return !(koz && card.type === trump && hand.some((c) => c.type !== trump) && !has(played, trump));
    }
    const led = trick[0].type;
    if (card.type === led) {
        if (led !== trump && has(trick, trump)) return true;
        return card.number > top(led) || !has(hand, led, top(led));
    }
    if (has(hand, led)) return false;
    if (led === trump) return true;
    if (card.type === trump) return !has(trick, trump) || card.number > top(trump) || !has(hand, trump, top(trump));
    return !has(hand, trump);
}

// BidSelectionAI.getTypeWhichIsMaxCount: the suit held most, ties to the lower suit code.
function longestSuit(hand) {
    const counts = [0, 1, 2, 3].map((t) => hand.filter((c) => c.type === t).length);
    return counts.indexOf(Math.max(...counts));
}

// BidSelectionAI.hopeHowManyHandYouCanWin, with the trump suit as a parameter.
function estimate(hand, trump) {
    const count = (trumps, number) => hand.filter((c) => (c.type === trump) === trumps && c.number === number).length;
    const [j, q, k, a] = [11, 12, 13, 14].map((n) => count(true, n));
    const [oa, ok, oq] = [14, 13, 12].map((n) => count(false, n));
    const hope = hand.filter((c) => c.type === trump).length - (2 - (0.25 * j + 0.5 * q + 0.75 * k + a))
        + oa + ok * 0.6 + oq * 0.3;
    if (hope >= 1 || hope === 0) return Math.max(0, Math.round(hope - 0.4));
    if (a && k && q && j) return 4;
    if (a && k && q) return 3;
    if (a && k) return 2;
    if (hope > 0) return 1;
    return a ? 1 : oa > 0 ? oa : ok > 0 ? 1 : 0;
}

// ---------------------------------------------------------------- socket events

function bind(socket, userId) {
    socket.data.userId = userId;
    socket.join('u:' + userId);
    clearTimeout(graceTimers.get(userId));
    graceTimers.delete(userId);
}

io.on('connection', (socket) => {
    if (socket.handshake.query.userId) bind(socket, String(socket.handshake.query.userId));
    const on = (event, handler) => socket.on(event, (arg) => {
        let data;
        try {
            data = decode(arg);
        } catch (e) {
            console.log('undecodable ' + event + ' payload');
            return;
        }
        handler(data || {});
    });
    const me = (data) => socket.data.userId || (data.user && data.user.userId);

    on('connectRoom', (data) => join(socket, data, false));
    on('connectToRandomRoom', (data) => join(socket, data, true));
    on('updateRoom', (data) => {
        const r = rooms.get(data.roomToken);
        const statusCode = !r ? 3 : !seated(r, me(data)) ? 6 : 0;
        socket.emit('onUpdateRoom', encode(statusCode ? { statusCode, roomToken: data.roomToken }
            : { statusCode, roomToken: r.roomToken, room: roomJson(r), data: r.game ? r.game.history : [] }));
    });
    on('sendMessageRoom', (data) => {
        const r = rooms.get(data.roomToken);
        if (r && seated(r, me(data))) accept(r, data.messages || [], me(data));
    });
    on('disconnectRoom', (data) => leave(rooms.get(data.roomToken), (data.user && data.user.userId) || socket.data.userId));
    on('infoMessage', (data) => {
        const r = rooms.get(data.roomToken);
        if (r && seated(r, me(data))) {
            toHumans(r, 'onInfoMessage', { statusCode: 0, roomToken: r.roomToken, data: data.message }, me(data));
        }
    });
    socket.on('disconnect', () => {
        const userId = socket.data.userId;
        if (!userId || io.sockets.adapter.rooms.has('u:' + userId)) return;
        graceTimers.set(userId, setTimeout(() => {
            graceTimers.delete(userId);
            [...rooms.values()].forEach((r) => leave(r, userId));
        }, LEAVE_GRACE));
    });
});

// ---------------------------------------------------------------- REST (JSON), paths by suffix

function onHttp(req, res) {
    let body = '';
    req.on('data', (chunk) => { body += chunk; });
    req.on('end', () => {
        const url = new URL(req.url, 'http://localhost');
        const path = url.pathname.replace(/\/+$/, '');
        let data = {};
        try {
            data = body ? JSON.parse(body) : {};
        } catch (e) {
            // an unreadable body is taken as empty
        }
        let out;
        if (path.endsWith('/users/rank')) {
            const list = [...known.values()].sort((a, b) => (b.oldScore || b.score || 0) - (a.oldScore || a.score || 0));
            const index = list.findIndex((u) => u.userId === url.searchParams.get('userId')) + 1;
            // The top ten, then (as the app's list expects) the caller and the ten players after him.
            const userList = list.slice(0, 10).concat(index > 10 ? list.slice(index - 1, index + 10) : []);
            out = { index, userList };
        } else if (path.endsWith('/init')) {
            out = { statusCode: 0, isNewUpdate: false, isForceUpdate: false, isInformationEnable: false };
        } else if (path.endsWith('/setLogStatus')) {
            out = { statusCode: 0, roomToken: data.roomToken };
        } else if (path.endsWith('/rooms/create')) {
            const roomToken = data.roomToken || crypto.randomUUID();
            if (rooms.has(roomToken)) {
                out = { statusCode: 1, roomToken };
            } else {
                newRoom(roomToken, data.ownerUser, data.properties);
                out = { statusCode: 0, roomToken };
            }
        } else if (path.endsWith('/rooms')) {
            const online = new Set([...io.sockets.sockets.values()].map((s) => s.data.userId).filter(Boolean));
            out = { rooms: [...rooms.values()].map(roomJson), roomCount: rooms.size, onlineUserCount: online.size };
        } else {
            res.writeHead(404);
            res.end();
            return;
        }
        res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
        res.end(JSON.stringify(out));
    });
}

httpServer.listen(PORT, '127.0.0.1', () => console.log('listening on ' + PORT));
