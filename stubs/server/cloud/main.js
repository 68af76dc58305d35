// Backend stand-in: the app's cloud functions, each computed from the database (parse-server cloud code).
// Billing answers stay unpaid unless the database says otherwise (TBAffiliate.isCustomer / isTrialActive, which only the
// master key changes).
const M = { useMasterKey: true };
const P = (cls, id) => Object.assign(new Parse.Object(cls), { id });
const Q = cls => new Parse.Query(cls);
const HQ = 'hEvyyT2IQA';
const PAGE = 20;
const LBS_PER_KG = 2.20462;
const COACH = 1, ADMIN_ATHLETES = 2, PROGRAMMER = 3, ADMIN_ACCOUNT = 4, ADMIN_SOCIAL = 7;
const T = { TIME: 0, ROUNDS: 1, REPS: 2, LOAD: 3, OTHER: 4, NONE: 5, BOOLEAN: 6 };
const LIFT_TYPES = ['Squat', 'Clean', 'Press', 'Jerk', 'Snatch', 'Deadlift', 'Olympic', 'Other'];

const fail = (msg, code = Parse.Error.SCRIPT_FAILED) => { throw new Parse.Error(code, msg); };
const forbid = () => fail('Not allowed', Parse.Error.OPERATION_FORBIDDEN);
const def = (name, fn) => Parse.Cloud.define(name, req => fn(req.params || {}, req));

async function get(cls, id, ...includes) {
  if (!id) fail(`${cls}: missing id`, Parse.Error.INVALID_QUERY);
  const q = Q(cls);
  includes.forEach(i => q.include(i));
  return q.get(id, M).catch(() => fail(`${cls} ${id} not found`, Parse.Error.OBJECT_NOT_FOUND));
}
const all = (q, n = 1000) => q.limit(n).find(M);
const idOf = o => (o ? o.id : null);

// ---- dates, names, formats ----
const dInt = (d = new Date()) => d.getFullYear() * 10000 + (d.getMonth() + 1) * 100 + d.getDate();
const intDate = i => new Date(Math.floor(i / 10000), Math.floor(i / 100) % 100 - 1, i % 100);
const fullName = a => (a ? `${a.get('firstName') || ''} ${a.get('lastName') || ''}`.trim() : '');
const fileUrl = f => (f ? f.url() : null);
const num = v => { const n = parseFloat(v); return isFinite(n) ? n : null; };
const round2 = n => Math.round(n * 100) / 100;
const loadStr = n => String(round2(n));
const ago = d => {
  const s = (Date.now() - d.getTime()) / 1000;
  return s < 60 ? 'now' : s < 3600 ? `${Math.floor(s / 60)}m` : s < 86400 ? `${Math.floor(s / 3600)}h` : `${Math.floor(s / 86400)}d`;
};
const words = (...texts) => [...new Set(texts.join(' ').toLowerCase().split(/[^a-z0-9]+/).filter(w => w.length > 1))];

// ---- the caller ----
async function myAthleteId(req) {
  if (!req.user) return null;
  const a = req.user.get('athlete') || (await get('_User', req.user.id)).get('athlete');
  return idOf(a);
}
async function own(req, athId) {
  if (req.master) return;
  if (!athId || (await myAthleteId(req)) !== athId) forbid();
}
async function accessOf(athId, affId) {
  return Q('TBAthleteAccess').equalTo('athlete', P('TBAthlete', athId)).equalTo('affiliate', P('TBAffiliate', affId))
    .descending('createdAt').first(M);
}
const perms = acc => (acc && acc.get('permissions')) || [];
async function hasPerm(req, affId, list) {
  if (req.master) return true;
  const athId = await myAthleteId(req);
  return !!athId && perms(await accessOf(athId, affId)).some(p => list.includes(p));
}
async function friendIds(athId) {
  const a = P('TBAthlete', athId);
  const rows = await all(Parse.Query.or(Q('TBFriend').equalTo('friendOne', a), Q('TBFriend').equalTo('friendTwo', a)).equalTo('status', 1));
  return new Set(rows.map(f => (idOf(f.get('friendOne')) === athId ? idOf(f.get('friendTwo')) : idOf(f.get('friendOne')))));
}

// ---- scores: resultInputs (one map per set) -> resultValues [[value, "success"|"fail"]] and the best ----
function setValue(type, input) {
  input = input || {};
  switch (type) {
    case T.TIME: { const s = (num(input.mins) || 0) * 60 + (num(input.secs) || 0); return s > 0 ? s : null; }
    case T.ROUNDS: { const r = num(input.rnds) || 0, p = num(input.reps) || 0; return r || p ? r * 1000 + p : null; }
    case T.REPS: { const r = num(input.reps); return r > 0 ? r : null; }
    case T.LOAD: { const l = num(input.load); return l > 0 ? l : null; }
    case T.OTHER: { const o = String(input.other ?? '').trim(); return o || null; }
    case T.NONE: return null;
    default: { // boolean, calories, points, distances, count: the first numeric input
      const val = v => (typeof v === 'boolean' ? +v : num(v));
      const k = Object.keys(input).find(k => k !== 'success' && val(input[k]) !== null);
      return k ? val(input[k]) : null;
    }
  }
}
const lowerIsBetter = type => type === T.TIME;
function formatValue(type, v, fromSystem, toSystem) {
  if (v === null || v === undefined) return '-';
  switch (type) {
    case T.TIME: {
      const s = Math.round(v), h = Math.floor(s / 3600), m = Math.floor((s % 3600) / 60), sec = String(s % 60).padStart(2, '0');
      return h ? `${h}:${String(m).padStart(2, '0')}:${sec}` : `${m}:${sec}`;
    }
    case T.ROUNDS: return `${Math.floor(v / 1000)}+${round2(v % 1000)}`;
    case T.LOAD: return `${loadStr(convert(v, fromSystem, toSystem))} ${toSystem === 1 ? 'kgs' : 'lbs'}`;
    case T.OTHER: return String(v);
    case T.BOOLEAN: return v ? 'Yes' : 'No';
    default: return loadStr(v);
  }
}
const convert = (v, from, to) => (from === to ? v : to === 1 ? v / LBS_PER_KG : v * LBS_PER_KG);
// Best set: lowest time, highest everything else; only successful sets count for loads.
function bestOf(type, values) {
  const usable = values.filter(([v, f]) => v !== null && (type !== T.LOAD || f === 'success'));
  if (!usable.length || type === T.NONE) return null;
  if (type === T.OTHER) return usable[0][0];
  return usable.map(x => x[0]).reduce((a, b) => (lowerIsBetter(type) ? Math.min(a, b) : Math.max(a, b)));
}
// Fills resultValues, bestResult*, searchTerms of a result from its inputs and type.
function score(wr) {
  const type = wr.get('resultType'), system = wr.get('measurementSystem') || 0;
  const values = (wr.get('resultInputs') || []).map(i => [setValue(type, i), type === T.LOAD && i && i.success === false ? 'fail' : 'success']);
  // A score must have a value in some set, and every typed value must be a number where the type wants one.
  const bad = (wr.get('resultInputs') || []).flatMap(i => Object.entries(i || {}))
    .find(([k, v]) => k !== 'other' && typeof v === 'string' && v.trim() !== '' && !isFinite(Number(v)));
  if (bad) fail(`"${bad[1]}" is not a valid score`);
  if (type !== T.NONE && values.every(([v]) => v === null)) fail('Enter a score');
  const best = bestOf(type, values);
  wr.set('resultValues', values);
  wr.set('bestResult', type === T.LOAD && best !== null ? round2(convert(best, system, 0)) : typeof best === 'number' ? best : 0);
  if (type === T.LOAD) {
    wr.set('bestResultLbs', best === null ? 0 : round2(convert(best, system, 0)));
    wr.set('bestResultKgs', best === null ? 0 : round2(convert(best, system, 1)));
    wr.set('bestResultDisplayString', best === null ? '' : loadStr(best));
  } else {
    wr.set('bestResultDisplayString', best === null ? '' : formatValue(type, best));
  }
  wr.set('searchTerms', words(wr.get('workoutTitle') || '', wr.get('workoutDescription') || ''));
}
// Is result a better than result b (Rx first, then the score)?
function better(a, b) {
  if (!b) return true;
  if (!!a.get('isRx') !== !!b.get('isRx')) return !!a.get('isRx');
  const type = a.get('resultType'), key = type === T.LOAD ? 'bestResultLbs' : 'bestResult';
  const x = a.get(key) || 0, y = b.get(key) || 0;
  return lowerIsBetter(type) ? x > 0 && (y <= 0 || x < y) : x > y;
}
const displayFor = (wr, system) => (wr.get('resultType') === T.LOAD
  ? `${loadStr(system === 1 ? wr.get('bestResultKgs') || 0 : wr.get('bestResultLbs') || 0)} ${system === 1 ? 'kgs' : 'lbs'}`
  : wr.get('bestResultDisplayString') || '');

// =================================================================================================
// Session and account
// =================================================================================================

// The session call of SugarWODApp.fetchSession: billing state, system message and poll for the athlete's gym.
def('fetchSession', async ({ athId, affId }, req) => {
  const ath = athId ? await get('TBAthlete', athId) : null;
  const gymId = affId || idOf(ath && ath.get('affiliate')) || HQ;
  const aff = await get('TBAffiliate', gymId);
  const forGym = cls => Parse.Query.or(Q(cls).equalTo('affiliate', aff), Q(cls).doesNotExist('affiliate'))
    .equalTo('isActive', true).descending('createdAt').first(M);
  const [msg, poll] = [await forGym('TBMessage'), await forGym('TBPoll')];
  return {
    affiliate: { isCustomer: aff.get('isCustomer') === true, isTrialActive: aff.get('isTrialActive') === true },
    message: msg ? { hasMessage: true, title: { text: msg.get('title') || '' }, body: { text: msg.get('body') || '' } } : { hasMessage: false },
    poll: poll ? {
      hasPoll: true, id: poll.id, title: poll.get('title') || '', titleColor: poll.get('titleColor') || '#222222',
      body: poll.get('body') || '', bodyColor: poll.get('bodyColor') || '#444444', answersColor: poll.get('answersColor') || '#222222',
      answers: poll.get('answers') || [],
    } : { hasPoll: false },
  };
});

def('createAthlete', async ({ userId, firstName, lastName, gender, measurementSystem, visibility }, req) => {
  if (!req.master && (!req.user || req.user.id !== userId)) forbid();
  const user = await get('_User', userId);
  if (user.get('athlete')) return { athId: user.get('athlete').id };
  const acl = new Parse.ACL(user);
  acl.setPublicReadAccess(true);
  const ath = new Parse.Object('TBAthlete', {
    firstName, lastName, email: user.get('email') || user.get('username'), gender: gender ?? -1,
    measurementSystem: measurementSystem ?? 0, isSugarTeam: false, user,
  });
  ath.setACL(acl);
  await ath.save(null, M);
  const prefs = new Parse.Object('TBAthletePreferences', {
    athlete: ath, visibility: visibility ?? 2, pushNotificationNewAffiliateMember: true, pushNotificationPublishScheduledWorkoutHQ: true,
    pushNotificationPublishScheduledWorkoutAffiliate: true, pushNotificationNewFistbump: true, pushNotificationNewComment: true,
  });
  prefs.setACL(acl);
  await prefs.save(null, M);
  await ath.save({ athletePreferences: prefs }, M);
  await user.save({ athlete: ath, firstName, lastName, gender: gender ?? -1, measurementSystem: measurementSystem ?? 0 }, M);
  return { athId: ath.id, athletePreferencesId: prefs.id };
});

// The More screens save names and e-mail on the user, birth date, gender and units on the athlete: each is kept on both.
async function copyTo(target, from, keys) {
  if (!target) return;
  const t = await target.fetch(M);
  const same = (a, b) => (a instanceof Date && b instanceof Date ? a.getTime() === b.getTime() : a === b);
  const changed = keys.filter(k => from.get(k) !== undefined && !same(t.get(k), from.get(k)));
  if (changed.length) await t.save(Object.fromEntries(changed.map(k => [k, from.get(k)])), M);
}
Parse.Cloud.afterSave('_User', ({ object }) => copyTo(object.get('athlete'), object, ['firstName', 'lastName', 'email']));
Parse.Cloud.afterSave('TBAthlete', ({ object }) => copyTo(object.get('user'), object, ['birthDate', 'gender', 'measurementSystem']));

def('getAffiliateAccessRequirements', async ({ affId }) => {
  const aff = await get('TBAffiliate', affId);
  return {
    canAthletesJoin: aff.get('canAthletesJoin') !== false,
    isAccessCodeRequired: !!aff.get('accessCode'),
    isAthleteSubscriptionRequired: aff.get('isAthleteSubscriptionRequired') === true,
  };
});

def('isValidAffiliateAccessCode', async ({ affId, accessCode }) => {
  const code = (await get('TBAffiliate', affId)).get('accessCode');
  return { isValidAffiliateAccessCode: !!code && String(accessCode || '').trim().toLowerCase() === code.trim().toLowerCase() };
});

// Billing: no subscription data exists in the stand-in, so this answers unpaid.
def('checkForAthleteSubscription', async ({ affId }) => {
  const aff = await get('TBAffiliate', affId);
  return {
    hasSubscription: false, isActive: false, publisherId: aff.get('publisherId') || aff.id,
    publisherSlug: aff.get('publisherSlug') || (aff.get('name') || '').toLowerCase().replace(/[^a-z0-9]+/g, '-'),
  };
});

// Billing stays unpaid: a gym's billing fields change only with the master key (as the tests set a trial).
Parse.Cloud.beforeSave('TBAffiliate', ({ object, original, master }) => {
  if (!master && ['isCustomer', 'isTrialActive'].some(k => object.get(k) !== (original && original.get(k)))) forbid();
});

// Moves the athlete (athlete, preferences and user point at the gym) and gives access to that gym from now on.
// Athletes whose e-mail is in the gym's coachEmails get coach permissions (a +tag before the @ is left out).
def('changeAffiliateOfAthlete', async ({ athId, affToId }, req) => {
  await own(req, athId);
  const ath = await get('TBAthlete', athId, 'athletePreferences', 'user');
  const aff = await get('TBAffiliate', affToId);
  if (aff.get('canAthletesJoin') === false && aff.id !== HQ) fail(`${aff.get('name')} is not open for athletes`, Parse.Error.OPERATION_FORBIDDEN);
  // No athlete holds a subscription here (checkForAthleteSubscription answers unpaid), so such a gym takes nobody.
  if (aff.get('isAthleteSubscriptionRequired') === true) fail(`${aff.get('name')} needs a paid subscription`, Parse.Error.OPERATION_FORBIDDEN);
  ath.set('affiliate', aff);
  ath.set('affiliateDisplayName', aff.get('name'));
  await ath.save(null, M);
  if (ath.get('athletePreferences')) await ath.get('athletePreferences').save({ affiliate: aff }, M);
  if (ath.get('user')) await ath.get('user').save({ affiliate: aff }, M);
  let access = await accessOf(athId, affToId);
  if (!access || (access.get('expiresAt') && access.get('expiresAt') < new Date())) {
    const email = String(ath.get('email') || '').toLowerCase().replace(/\+[^@]*@/, '@');
    const isCoach = (aff.get('coachEmails') || []).map(e => e.toLowerCase()).includes(email);
    access = new Parse.Object('TBAthleteAccess', {
      athlete: ath, affiliate: aff, startsAt: new Date(), permissions: isCoach ? [COACH, ADMIN_ATHLETES, PROGRAMMER, ADMIN_SOCIAL] : [], privateTracks: [],
    });
    const acl = new Parse.ACL();
    acl.setPublicReadAccess(true);
    access.setACL(acl);
    await access.save(null, M);
  }
  return { athId, affId: aff.id, accessId: access.id };
});

// A one-time path under the web UI root that logs the user in there (the token is kept in TBMagicSession).
def('generateMagicSessionPath', async ({ userId, sessionToken, redirectPathType, redirectPathPublisherId, redirectPathProductType }, req) => {
  if (!req.master && (!req.user || req.user.id !== userId)) forbid();
  const session = await Q('_Session').equalTo('sessionToken', sessionToken || '').equalTo('user', P('_User', userId)).first(M);
  if (!session) fail('Invalid session', Parse.Error.INVALID_SESSION_TOKEN);
  const token = require('crypto').randomBytes(16).toString('hex');
  await new Parse.Object('TBMagicSession', {
    user: P('_User', userId), token, redirectPathType: redirectPathType || 'athlete-account',
    redirectPathPublisherId: redirectPathPublisherId || '', redirectPathProductType: redirectPathProductType || '',
    expiresAt: new Date(Date.now() + 10 * 60 * 1000),
  }).save(null, M);
  const extra = redirectPathPublisherId ? `&publisher=${encodeURIComponent(redirectPathPublisherId)}&product=${encodeURIComponent(redirectPathProductType || '')}` : '';
  return { magicPath: `/magic-session/${token}?redirect=${encodeURIComponent(redirectPathType || 'athlete-account')}${extra}` };
});

// Removes the athlete, the user and every row of theirs.
def('deleteAthlete', async ({ athToDeleteId, userToDeleteId }, req) => {
  if (!req.master && (!req.user || req.user.id !== userToDeleteId)) forbid();
  await own(req, athToDeleteId);
  const a = P('TBAthlete', athToDeleteId);
  const rows = [];
  for (const [cls, key] of [['TBWorkoutResult', 'athlete'], ['TBFeedItem', 'athlete'], ['TBComment', 'commenter'], ['TBFistbump', 'fistbumper'],
    ['TBAthleteAccess', 'athlete'], ['TBAthletePreferences', 'athlete'], ['TBBarbellLiftPRs', 'athlete'], ['TBFriend', 'friendOne'], ['TBFriend', 'friendTwo']]) {
    rows.push(...await all(Q(cls).equalTo(key, a), 10000));
  }
  rows.push(...await all(Q('_Session').equalTo('user', P('_User', userToDeleteId))));
  await Parse.Object.destroyAll(rows, M);
  await a.destroy(M);
  await P('_User', userToDeleteId).destroy(M);
  return { deleted: true };
});

// The athlete's results as CSV text.
def('exportWorkoutResults', async ({ athId }, req) => {
  await own(req, athId);
  const ath = await get('TBAthlete', athId);
  const results = await all(Q('TBWorkoutResult').equalTo('athlete', ath).descending('datePerformedInteger'), 10000);
  const csv = v => `"${String(v ?? '').replace(/"/g, '""')}"`;
  return ['date,workout,result,rx,notes', ...results.map(r =>
    [r.get('datePerformedInteger'), r.get('workoutTitle'), displayFor(r, ath.get('measurementSystem') || 0), r.get('isRx') ? 'Rx' : 'Scaled', r.get('notes')].map(csv).join(','))].join('\n');
});

def('trackEvent', async ({ athleteId, affiliateId, isCoach, platform, version, eventId }) => {
  const ev = await new Parse.Object('TBEvent', {
    ...(athleteId ? { athlete: P('TBAthlete', athleteId) } : {}), ...(affiliateId ? { affiliate: P('TBAffiliate', affiliateId) } : {}),
    isCoach: !!isCoach, platform: platform || '', version: version || '', eventId: eventId || '',
  }).save(null, M);
  return { eventId: ev.id };
});

// =================================================================================================
// Whiteboard
// =================================================================================================

// Tracks of the gym the athlete may see (public ones and the private ones of the access) with the access date ranges.
async function athleteTracks(athId, affId) {
  const aff = P('TBAffiliate', affId);
  const accesses = await all(Q('TBAthleteAccess').equalTo('athlete', P('TBAthlete', athId)).equalTo('affiliate', aff));
  if (!accesses.length) return { tracks: [], tracksInfo: {}, ranges: [] };
  // Private-group tracks: those named in the access; coaches and programmers see them all.
  const privateIds = new Set(accesses.flatMap(a => (a.get('privateTracks') || []).map(idOf)));
  const staff = accesses.some(a => perms(a).some(p => p === COACH || p === PROGRAMMER));
  const tracks = (await all(Q('TBTrack').equalTo('affiliate', aff).notEqualTo('isActive', false).ascending('name')))
    .filter(t => (t.get('type') || 0) !== 1 || staff || privateIds.has(t.id));
  const ranges = accesses.map(a => ({
    startsAtDateInteger: dInt(a.get('startsAt') || a.createdAt),
    ...(a.get('expiresAt') ? { endsAtDateInteger: dInt(a.get('expiresAt')) } : {}),
  }));
  const start = Math.min(...ranges.map(r => r.startsAtDateInteger));
  const tracksInfo = {};
  tracks.forEach(t => { tracksInfo[t.id] = { accessibleDateRanges: ranges, athletesStartDateInteger: start }; });
  return { tracks, tracksInfo, ranges };
}
const inRanges = (d, ranges) => ranges.some(r => d >= r.startsAtDateInteger && (!r.endsAtDateInteger || d <= r.endsAtDateInteger));

def('fetchTracksForAthleteInAffiliate', async ({ affId, athId }) => {
  const { tracks, tracksInfo } = await athleteTracks(athId, affId);
  return { tracks, tracksInfo };
});

def('fetchScheduledComponentsForAthleteInAffiliate', async ({ affId, athId, trackId, startDateInteger, endDateInteger }) => {
  const { tracks, ranges } = await athleteTracks(athId, affId);
  const track = tracks.find(t => t.id === trackId);
  if (!track) return { components: [] };
  const q = Q('TBScheduledWorkout').equalTo('scheduledTrack', track)
    .greaterThanOrEqualTo('scheduledDateInteger', startDateInteger).lessThanOrEqualTo('scheduledDateInteger', endDateInteger ?? startDateInteger)
    .include(['libraryWorkout', 'barbellLift', 'movements']).ascending(['scheduledDateInteger', 'whiteboardDisplayOrder', 'createdAt']);
  const now = new Date();
  // Independent athletes (HQ) see only the workouts they added themselves.
  const components = (await all(q)).filter(sw => (!sw.get('publishAt') || sw.get('publishAt') <= now)
    && (track.get('timelineType') === 1 || inRanges(sw.get('scheduledDateInteger'), ranges))
    && (affId !== HQ || !sw.get('scheduler') || sw.get('scheduler').id === athId));
  return { components };
});

// Earlier results of the athlete for the workouts on the board: the PR if any, else the latest, keyed by swId.
def('fetchHistoricalWorkoutResults', async ({ athId, historicalRequests }) => {
  const ath = await get('TBAthlete', athId);
  const system = ath.get('measurementSystem') || 0;
  const results = {};
  for (const r of historicalRequests || []) {
    if (results[r.swId]) continue;
    const q = Q('TBWorkoutResult').equalTo('athlete', ath).descending(['datePerformedInteger', 'createdAt']);
    if (r.type === 'TBLibraryWorkout') q.equalTo('libraryWorkout', P('TBLibraryWorkout', r.id));
    else if (r.type === 'TBBarbellLift') q.equalTo('barbellLift', P('TBBarbellLift', r.id));
    else if (r.type === 'TBScheduledWorkout') q.containedIn('scheduledWorkout', [P('TBScheduledWorkout', r.id),
      ...(await all(Q('TBScheduledWorkout').equalTo('sourceScheduledWorkout', P('TBScheduledWorkout', r.id))))]);
    else continue;
    const list = (await all(q, 200)).filter(w => idOf(w.get('scheduledWorkout')) !== r.swId);
    const pr = list.find(w => w.get('isCurrentPR')), last = list[0];
    if (pr) results[r.swId] = { text: `PR: ${displayFor(pr, system)}`, wrId: pr.id };
    else if (last) results[r.swId] = { text: `Last: ${displayFor(last, system)}`, wrId: last.id };
  }
  return { results };
});

def('athletePollAnswer', async ({ athId, pollId, answerIndex }, req) => {
  await own(req, athId);
  const ath = await get('TBAthlete', athId);
  const poll = await get('TBPoll', pollId);
  ath.set('pollAnswers', { ...(ath.get('pollAnswers') || {}), [pollId]: answerIndex });
  await ath.save(null, M);
  const message = poll.get('responseMessage');
  return message ? { hasMessage: true, title: poll.get('responseTitle') || '', message } : { hasMessage: false };
});

// ---- comments and fistbumps ----
const TARGET_KEY = { TBWhiteboard: 'whiteboard', TBWorkoutResult: 'workoutResult', TBFeedItem: 'feedItem', TBScheduledWorkout: 'scheduledWorkout' };

def('fetchComments', async ({ target }) => {
  const key = TARGET_KEY[target && target.type];
  if (!key || !target.id) return { objects: [] };
  const q = Q('TBComment').equalTo(key, P(target.type, target.id)).include('commenter').ascending('date').limit(1000);
  if (target.type === 'TBWhiteboard' && target.secondaryTypeId) q.equalTo('track', P('TBTrack', target.secondaryTypeId));
  return { objects: await q.find(M) };
});

def('addComment', async ({ commenter, message, media, target }, req) => {
  await own(req, commenter && commenter.id);
  const text = String(message || '').trim();
  if (!text && !(media && media.url)) fail('The comment is empty');
  const key = TARGET_KEY[target && target.type] || fail('Unknown comment target');
  const ath = await get('TBAthlete', commenter.id);
  const c = new Parse.Object('TBComment', {
    date: new Date(), commenter: ath, commenterDisplayName: commenter.fullName || fullName(ath), fistbumpers: [],
    affiliate: P('TBAffiliate', commenter.affId || target.affId || idOf(ath.get('affiliate')) || HQ),
  });
  if (text) c.set('comment', text);
  if (media && media.url) c.set('media', { url: media.url, width: media.width, height: media.height, provider: media.provider, mime_type: media.mime_type });
  if (commenter.profileURL) c.set('commenterProfileURL', commenter.profileURL);
  else if (ath.get('profileImageFile')) c.set('commenterProfileImageFile', ath.get('profileImageFile'));
  let obj;
  if (target.type === 'TBWhiteboard') {
    obj = target.id ? P('TBWhiteboard', target.id) : await Q('TBWhiteboard').equalTo('affiliate', P('TBAffiliate', target.affId))
      .equalTo('dateInteger', target.dateInt).first(M);
    if (!obj) obj = await new Parse.Object('TBWhiteboard', { affiliate: P('TBAffiliate', target.affId), dateInteger: target.dateInt }).save(null, M);
    if (target.secondaryTypeId) c.set('track', P('TBTrack', target.secondaryTypeId));
    if (target.dateInt) c.set('dateInteger', target.dateInt);
  } else {
    obj = await get(target.type, target.id);
    const owner = obj.get('athlete');
    if (owner) c.set('recipient', owner);
    if (target.type !== 'TBScheduledWorkout') { obj.increment('commentsCount'); await obj.save(null, M); }
  }
  c.set(key, obj);
  await c.save(null, M);
  return { commentId: c.id, targetId: obj.id };
});

def('removeComment', async ({ id }, req) => {
  const c = await get('TBComment', id, 'workoutResult', 'feedItem');
  const me = await myAthleteId(req);
  const parent = c.get('workoutResult') || c.get('feedItem');
  const allowed = req.master || me === idOf(c.get('commenter')) || (parent && me === idOf(parent.get('athlete')))
    || (c.get('affiliate') && await hasPerm(req, c.get('affiliate').id, [COACH, ADMIN_SOCIAL]));
  if (!allowed) forbid();
  if (parent && parent.get('commentsCount') > 0) { parent.increment('commentsCount', -1); await parent.save(null, M); }
  await Parse.Object.destroyAll(await all(Q('TBFistbump').equalTo('comment', c)), M);
  await c.destroy(M);
  return { removed: id };
});

// One fistbump per athlete and target (a result, a post or a comment).
def('giveFistbump', async ({ fistbumper, target }, req) => {
  await own(req, fistbumper && fistbumper.id);
  const ath = await get('TBAthlete', fistbumper.id);
  const key = { TBWorkoutResult: 'workoutResult', TBFeedItem: 'feedItem', TBComment: 'comment' }[target && target.type] || fail('Unknown fistbump target');
  const obj = await get(target.type, target.id);
  const owner = target.type === 'TBComment' ? obj.get('commenter') : obj.get('athlete');
  const existing = (obj.get('fistbumpers') || []).some(a => a.id === ath.id);
  if (!existing) {
    const fb = new Parse.Object('TBFistbump', {
      affiliate: P('TBAffiliate', fistbumper.affId || idOf(ath.get('affiliate')) || HQ), fistbumper: ath,
      fistbumperDisplayName: fistbumper.fullName || fullName(ath), fistbumperGender: ath.get('gender') ?? -1, date: new Date(),
      workoutTitle: target.name || obj.get('workoutTitle') || '', [key]: obj,
    });
    if (owner) fb.set('recipient', owner);
    if (ath.get('profileImageFile')) fb.set('fistbumperProfileImageFile', ath.get('profileImageFile'));
    if (obj.get('scheduledWorkout')) fb.set('scheduledWorkout', obj.get('scheduledWorkout'));
    await fb.save(null, M);
    obj.addUnique('fistbumpers', ath);
    if (target.type === 'TBWorkoutResult') obj.add('fistbumps', fb);
    if (target.type !== 'TBComment') obj.set('fistbumpsCount', (obj.get('fistbumpers') || []).length);
    await obj.save(null, M);
  }
  return { fistbumpsCount: (obj.get('fistbumpers') || []).length, fistbumpers: (obj.get('fistbumpers') || []).map(a => a.id) };
});

// ---- programming workouts ----
async function canProgram(req, affId, sw) {
  if (await hasPerm(req, affId, [COACH, PROGRAMMER])) return true;
  const aff = await get('TBAffiliate', affId);
  const me = await myAthleteId(req);
  // Gyms with crowd-sourced workouts let their members add workouts and edit their own.
  return aff.get('allowsCrowdSourcedScheduledWorkouts') !== false && !!me && !!(await accessOf(me, affId)) && (!sw || idOf(sw.get('scheduler')) === me);
}
async function trackByKey(affId, key) {
  const aff = P('TBAffiliate', affId);
  const byKey = await Q('TBTrack').equalTo('affiliate', aff).equalTo('key', key).first(M);
  return byKey || (key === 'workout-of-the-day' ? await Q('TBTrack').equalTo('affiliate', aff).equalTo('isWorkoutOfTheDay', true).first(M)
    : await Q('TBTrack').equalTo('affiliate', aff).equalTo('name', key).first(M)) || fail(`Unknown track ${key}`);
}
function monoName(lw, sets) {
  const d = lw.get('repCount');
  const dist = d === 1609 ? '1 mile' : d < 5000 ? `${d}m` : `${d / 1000}k`;
  return sets > 1 ? `${lw.get('monostructuralName')} ${sets}x${dist}` : lw.get('name');
}
async function createScheduled(source, p, req) {
  if (!(await canProgram(req, p.affId))) forbid();
  const track = await trackByKey(p.affId, p.track);
  const sameDay = await Q('TBScheduledWorkout').equalTo('scheduledTrack', track).equalTo('scheduledDateInteger', p.scheduledDateInteger).count(M);
  const sw = new Parse.Object('TBScheduledWorkout', {
    publishAt: new Date(), affiliate: P('TBAffiliate', p.affId), scheduledTrack: track, track: track.get('key') || p.track,
    scheduledDateInteger: p.scheduledDateInteger, type: 'workout', viewPermissions: [0, 1, 3], scheduler: P('TBAthlete', p.athId),
    setCount: p.countOfSets || 1, workoutResultsCount: 0, workoutResultsCommentsCount: 0, workoutResultsFistbumpsCount: 0,
    whiteboardDisplayOrder: sameDay, title: p.workoutTitle || '', workoutDescription: p.workoutDescription || '', movements: [],
  });
  if (source === 'custom') sw.set({ workoutSourceType: 0, resultType: p.resultType ?? T.TIME });
  if (source === 'library') {
    const lw = await get('TBLibraryWorkout', p.lwId, 'movements');
    sw.set({
      workoutSourceType: 1, libraryWorkout: lw, libraryWorkoutType: lw.get('type'), resultType: lw.get('resultType'),
      movements: lw.get('movements') || [], title: p.workoutTitle || (lw.get('type') === 1 ? monoName(lw, p.countOfSets || 1) : lw.get('name')),
      workoutDescription: p.workoutDescription || lw.get('workoutDescription') || '',
    });
  }
  if (source === 'barbell') {
    const bbl = await get('TBBarbellLift', p.bblId);
    sw.set({
      workoutSourceType: 3, barbellLift: bbl, resultType: T.LOAD, barbellLiftSetSpecs: p.bblSetSpecs || [],
      setCount: (p.bblSetSpecs || []).length || p.countOfSets || 1, title: p.workoutTitle || bbl.get('name'),
      movements: await all(Q('TBMovement').equalTo('barbellLift', bbl)),
    });
  }
  sw.set('scoreboardSortType', sw.get('resultType') === T.TIME ? 1 : 0);
  sw.set('searchTerms', words(sw.get('title'), sw.get('workoutDescription')));
  await sw.save(null, M);
  return { swId: sw.id };
}
def('createScheduledWorkoutCustom', (p, req) => createScheduled('custom', p, req));
def('createScheduledWorkoutLibraryWorkout', (p, req) => createScheduled('library', p, req));
def('createScheduledWorkoutBarbellLift', (p, req) => createScheduled('barbell', p, req));

def('updateScheduledWorkout', async ({ swId, scheduledDateInteger, track, workoutTitle, workoutDescription, resultType }, req) => {
  const sw = await get('TBScheduledWorkout', swId);
  if (!(await canProgram(req, sw.get('affiliate').id, sw))) forbid();
  if (scheduledDateInteger) sw.set('scheduledDateInteger', scheduledDateInteger);
  if (track) { const t = await trackByKey(sw.get('affiliate').id, track); sw.set({ scheduledTrack: t, track: t.get('key') || track }); }
  if (workoutTitle !== undefined) sw.set('title', workoutTitle);
  if (workoutDescription !== undefined) sw.set('workoutDescription', workoutDescription);
  if (resultType !== undefined && sw.get('workoutSourceType') === 0) sw.set({ resultType, scoreboardSortType: resultType === T.TIME ? 1 : 0 });
  sw.set('searchTerms', words(sw.get('title') || '', sw.get('workoutDescription') || ''));
  await sw.save(null, M);
  return { swId };
});

def('deleteScheduledWorkout', async ({ swId }, req) => {
  const sw = await get('TBScheduledWorkout', swId);
  if (!(await canProgram(req, sw.get('affiliate').id, sw))) forbid();
  await sw.destroy(M);
  return { swId };
});

// Active barbell lifts of HQ and the gym, grouped by lift type.
def('fetchBarbellLiftsForAthleteInAffiliate', async ({ affId }) => {
  const gyms = [P('TBAffiliate', HQ), ...(affId && affId !== HQ ? [P('TBAffiliate', affId)] : [])];
  const lifts = await all(Q('TBBarbellLift').containedIn('affiliate', gyms).equalTo('isActive', true).ascending('name'));
  const groups = LIFT_TYPES.map((typeName, i) => ({ typeName, barbellLifts: lifts.filter(l => (l.get('type') ?? 7) === i) }));
  return { barbellLifts: groups.filter(g => g.barbellLifts.length) };
});

// The gym's feeds, the featured ones, and (includeAll) every other active feed.
def('queryRSSFeedsAvailable', async ({ affiliateId, includeAll }) => {
  const feeds = await all(Q('TBRSSFeed').notEqualTo('isActive', false).ascending('title'));
  const mine = feeds.filter(f => affiliateId && idOf(f.get('affiliate')) === affiliateId && affiliateId !== HQ);
  const featured = feeds.filter(f => f.get('isFeatured') && !mine.includes(f));
  const others = includeAll ? feeds.filter(f => !mine.includes(f) && !featured.includes(f)) : [];
  const groups = [['Your gym', mine], ['Featured', featured], ['More feeds', others]].filter(g => g[1].length);
  return { feedNames: groups.map(g => g[0]), feeds: groups.map(g => g[1]) };
});

// =================================================================================================
// Results
// =================================================================================================

async function newResult(p, req, fill) {
  await own(req, p.athId);
  const ath = await get('TBAthlete', p.athId, 'athletePreferences');
  if (!Array.isArray(p.resultInputs) || !p.resultInputs.length) fail('A result needs at least one input');
  const wr = new Parse.Object('TBWorkoutResult', {
    athlete: ath, affiliate: ath.get('affiliate') || P('TBAffiliate', HQ), athleteDisplayName: fullName(ath),
    measurementSystem: ath.get('measurementSystem') || 0, gender: ath.get('gender') ?? -1,
    visibility: ath.get('athletePreferences') ? ath.get('athletePreferences').get('visibility') ?? 2 : 2,
    isRx: p.isRx !== false, isCurrentPR: false, notes: p.notes || '', datePerformedInteger: p.datePerformedInteger || dInt(),
    resultInputs: p.resultInputs, fistbumpsCount: 0, fistbumps: [], fistbumpers: [], commentsCount: 0,
    setCount: p.resultInputs.length,
  });
  if (ath.get('profileImageFile')) wr.set('athleteProfileImageFile', ath.get('profileImageFile'));
  const after = await fill(wr);
  score(wr);
  await wr.save(null, M);
  if (after) await after();
  return { wrId: wr.id };
}

def('createWorkoutResultBasedOnScheduledWorkout_v4', (p, req) => newResult(p, req, async wr => {
  const sw = await get('TBScheduledWorkout', p.swId, 'libraryWorkout');
  const lw = sw.get('libraryWorkout');
  wr.set({
    scheduledWorkout: sw, workoutTitle: sw.get('title'), workoutDescription: sw.get('workoutDescription') || '',
    resultType: sw.get('resultType') ?? T.TIME, setCount: Math.max(sw.get('setCount') || 1, p.resultInputs.length),
  });
  if (lw) wr.set({ libraryWorkout: lw, libraryType: lw.get('type') });
  if (sw.get('barbellLift')) wr.set({ barbellLift: sw.get('barbellLift'), barbellLiftSetSpecs: sw.get('barbellLiftSetSpecs') || [], libraryType: 0 });
  return () => { sw.increment('workoutResultsCount'); return sw.save(null, M); };
}));

def('createWorkoutResultBasedOnLibraryWorkout_v4', (p, req) => newResult(p, req, async wr => {
  const lw = await get('TBLibraryWorkout', p.lwId);
  wr.set({
    libraryWorkout: lw, libraryType: lw.get('type'), resultType: lw.get('resultType') ?? T.TIME,
    workoutTitle: lw.get('type') === 1 ? monoName(lw, p.resultInputs.length) : lw.get('name'), workoutDescription: lw.get('workoutDescription') || '',
  });
}));

def('createWorkoutResultBasedOnBarbellLift_v4', (p, req) => newResult(p, req, async wr => {
  const bbl = await get('TBBarbellLift', p.bblId);
  wr.set({
    barbellLift: bbl, barbellLiftSetSpecs: p.barbellLiftSetSpecs || [], libraryType: 0, resultType: T.LOAD,
    workoutTitle: p.workoutTitle || bbl.get('name'), workoutDescription: p.workoutDescription || '',
  });
}));

def('createWorkoutResultBasedOnCustom_v4', (p, req) => newResult(p, req, async wr => {
  wr.set({ resultType: p.resultType ?? T.TIME, workoutTitle: p.workoutTitle || 'Workout', workoutDescription: p.workoutDescription || '' });
}));

def('updateWorkoutResult_v4', async ({ wrId, datePerformedInteger, isRx, notes, resultInputs }, req) => {
  const wr = await get('TBWorkoutResult', wrId);
  await own(req, idOf(wr.get('athlete')));
  if (datePerformedInteger) wr.set('datePerformedInteger', datePerformedInteger);
  if (isRx !== undefined && isRx !== null) wr.set('isRx', isRx);
  if (notes !== undefined) wr.set('notes', notes || '');
  if (Array.isArray(resultInputs) && resultInputs.length) {
    wr.set('resultInputs', resultInputs);
    wr.set('setCount', Math.max(wr.get('setCount') || 1, resultInputs.length));
  }
  score(wr);
  await wr.save(null, M);
  return { wrId };
});

// Deletes a result (wrId) or a feed post (fiId), with their comments and fistbumps.
def('deleteWorkoutResult_v4', async ({ wrId, fiId }, req) => {
  const cls = wrId ? 'TBWorkoutResult' : 'TBFeedItem', key = wrId ? 'workoutResult' : 'feedItem';
  const obj = await get(cls, wrId || fiId);
  await own(req, idOf(obj.get('athlete')));
  const comments = await all(Q('TBComment').equalTo(key, obj));
  const bumps = await all(Parse.Query.or(Q('TBFistbump').equalTo(key, obj), Q('TBFistbump').containedIn('comment', comments)));
  await Parse.Object.destroyAll([...comments, ...bumps], M);
  if (obj.get('scheduledWorkout')) {
    const sw = await Q('TBScheduledWorkout').get(obj.get('scheduledWorkout').id, M).catch(() => null);
    if (sw && sw.get('workoutResultsCount') > 0) { sw.increment('workoutResultsCount', -1); await sw.save(null, M); }
  }
  await obj.destroy(M);
  return { deleted: wrId || fiId };
});

function celebration(title, body, aff) {
  const colors = [aff && aff.get('primaryColor'), aff && aff.get('accentColor')].filter(Boolean);
  return { type: 'pr', title, body, positiveButtonTitle: 'Nice!', confetti: { imageURL: null, colorize: true, colors: colors.length ? colors : ['FF7043', 'FFCA28', '42A5F5'] } };
}

// Rep maxes (1, 2, 3, 5 reps) from the successful sets of every result of the lift, in the athlete's unit.
def('calculatePRForBarbellLift_v4', async ({ athId, wrId, bblId }, req) => {
  await own(req, athId);
  const ath = await get('TBAthlete', athId, 'affiliate');
  const bbl = await get('TBBarbellLift', bblId);
  const system = ath.get('measurementSystem') || 0;
  const results = await all(Q('TBWorkoutResult').equalTo('athlete', ath).equalTo('barbellLift', bbl).ascending('createdAt'), 10000);
  const best = { 1: [0, null], 2: [0, null], 3: [0, null], 5: [0, null] };
  for (const wr of results) {
    const specs = wr.get('barbellLiftSetSpecs') || [];
    (wr.get('resultInputs') || []).forEach((input, i) => {
      const reps = specs[i] ? parseInt(specs[i].repsrx, 10) : 1;
      const load = num(input && input.load);
      if (!best[reps] || !load || (input && input.success === false)) return;
      const v = round2(convert(load, wr.get('measurementSystem') || 0, system));
      if (v > best[reps][0]) best[reps] = [v, wr];
    });
  }
  let prs = await Q('TBBarbellLiftPRs').equalTo('athlete', ath).equalTo('barbellLift', bbl).first(M);
  const before = prs ? { 1: prs.get('rep1PR') || 0, 2: prs.get('rep2PR') || 0, 3: prs.get('rep3PR') || 0, 5: prs.get('rep5PR') || 0 } : { 1: 0, 2: 0, 3: 0, 5: 0 };
  prs = prs || new Parse.Object('TBBarbellLiftPRs', { athlete: ath, barbellLift: bbl });
  const prIds = new Set();
  let newPR = null;
  for (const reps of [1, 2, 3, 5]) {
    const [v, wr] = best[reps];
    prs.set(`rep${reps}PR`, v);
    if (wr) { prs.set(`rep${reps}WorkoutResult`, wr); prIds.add(wr.id); } else prs.unset(`rep${reps}WorkoutResult`);
    if (wr && wr.id === wrId && v > before[reps] && !newPR) newPR = [reps, v];
  }
  await prs.save(null, M);
  for (const wr of results) if (!!wr.get('isCurrentPR') !== prIds.has(wr.id)) await wr.save({ isCurrentPR: prIds.has(wr.id) }, M);
  const unit = system === 1 ? 'kgs' : 'lbs';
  return {
    currentPRIds: [...prIds], isPR: prIds.has(wrId), showCelebration: !!newPR,
    celebration: newPR ? celebration('New PR!', `${bbl.get('name')}: ${newPR[0]} rep${newPR[0] > 1 ? 's' : ''} at ${loadStr(newPR[1])} ${unit}`, ath.get('affiliate')) : {},
  };
});

// The best result of the library workout (Rx first, then the score) is the current PR.
def('calculatePRForLibraryWorkout_v4', async ({ athId, wrId, lwId }, req) => {
  await own(req, athId);
  const ath = await get('TBAthlete', athId, 'affiliate');
  const results = await all(Q('TBWorkoutResult').equalTo('athlete', ath).equalTo('libraryWorkout', P('TBLibraryWorkout', lwId)), 10000);
  const was = results.find(r => r.get('isCurrentPR'));
  const pr = results.filter(r => r.get('bestResultDisplayString')).reduce((b, r) => (better(r, b) ? r : b), null);
  for (const r of results) if (!!r.get('isCurrentPR') !== (r === pr)) await r.save({ isCurrentPR: r === pr }, M);
  const isNew = !!pr && pr.id === wrId && (!was || was.id !== wrId);
  return {
    currentPRId: pr ? pr.id : null, isPR: !!pr && pr.id === wrId, showCelebration: isNew,
    celebration: isNew ? celebration('New PR!', `${pr.get('workoutTitle')}: ${displayFor(pr, ath.get('measurementSystem') || 0)}`, ath.get('affiliate')) : {},
  };
});

// One {result, format} per set, loads in the viewer's unit.
def('formatWorkoutResultValues', async ({ wrId, resultValues, resultType }, req) => {
  const wr = await get('TBWorkoutResult', wrId);
  const me = await myAthleteId(req);
  const viewer = me ? await get('TBAthlete', me) : null;
  const from = wr.get('measurementSystem') || 0, to = viewer ? viewer.get('measurementSystem') || 0 : from;
  const type = resultType ?? wr.get('resultType');
  return { scoreStrings: (resultValues || wr.get('resultValues') || []).map(([v, f]) => ({ result: formatValue(type, v, from, to), format: f === 'fail' ? 'fail' : 'success' })) };
});

// =================================================================================================
// Social: feeds, notifications, friends, gym
// =================================================================================================

const paging = o => `${o.createdAt.getTime()}_${o.id}`;
const athMeta = (id, name, file) => ({ id, fullName: name || '', profileImageURL: fileUrl(file) });
const affMeta = aff => (aff ? { id: aff.id, name: aff.get('name') || '', logoImageURL: fileUrl(aff.get('iconImageFile')) } : { id: '', name: '' });
const social = o => ({ commentsCount: o.get('commentsCount') || 0, fistbumpsCount: o.get('fistbumpsCount') || 0, fistbumpers: (o.get('fistbumpers') || []).map(a => a.id) });
function activity(o, verb, metadata) {
  return { id: paging(o), pagingId: paging(o), verb, time: o.createdAt.toISOString(), timeAgoString: ago(o.createdAt), metadata };
}
function resultActivity(wr) {
  const sw = wr.get('scheduledWorkout'), lw = wr.get('libraryWorkout');
  return activity(wr, 'record', {
    aff: affMeta(wr.get('affiliate')), ath: athMeta(idOf(wr.get('athlete')), wr.get('athleteDisplayName'), wr.get('athleteProfileImageFile')),
    action: { description: wr.get('isCurrentPR') ? 'set a new PR' : 'logged a result' },
    wr: { id: wr.id, title: wr.get('workoutTitle') || '', bestResultDisplayString: displayFor(wr, wr.get('measurementSystem') || 0), isCurrentPR: !!wr.get('isCurrentPR'), notes: wr.get('notes') || '' },
    ...(sw ? { sw: { id: sw.id, title: sw.get('title') || '' } } : {}),
    ...(lw ? { lw: { id: lw.id, name: lw.get('name') || '', type: lw.get('type') } } : {}),
    social: social(wr),
  });
}
function postActivity(fi) {
  return activity(fi, 'post', {
    aff: affMeta(fi.get('affiliate')), ath: athMeta(idOf(fi.get('athlete')), fi.get('athleteDisplayName'), fi.get('athlete') && fi.get('athlete').get('profileImageFile')),
    action: { description: fi.get('photo') ? 'posted a photo' : 'posted an update' },
    feedItem: { id: fi.id, hasPhoto: !!fi.get('photo'), imageURL: fileUrl(fi.get('photo')), message: fi.get('message') || '' },
    social: social(fi),
  });
}
function publishActivity(sw) {
  const lw = sw.get('libraryWorkout'), d = intDate(sw.get('scheduledDateInteger'));
  return activity(sw, 'publish', {
    aff: affMeta(sw.get('affiliate')), action: { description: 'published a workout' },
    sw: { id: sw.id, title: sw.get('title') || '', workoutDescription: sw.get('workoutDescription') || '',
      scheduledDateString: d.toDateString(), trackString: sw.get('scheduledTrack') ? sw.get('scheduledTrack').get('name') || '' : sw.get('track') || '' },
    ...(lw ? { lw: { id: lw.id, name: lw.get('name') || '', type: lw.get('type'), heroDescription: '', heroImageURL: '' } } : {}),
    social: { commentsCount: sw.get('workoutResultsCommentsCount') || 0, fistbumpsCount: 0, fistbumpers: [] },
  });
}
// Merges the newest rows of each query older than pagingId, newest first, one page.
async function page(sources, pagingId) {
  const items = [];
  for (const [q, make, keep] of sources) {
    if (pagingId) q.lessThanOrEqualTo('createdAt', new Date(parseInt(pagingId, 10)));
    (await q.descending('createdAt').limit(PAGE * 3).find(M)).filter(o => (!pagingId || paging(o) < pagingId) && (!keep || keep(o)))
      .forEach(o => items.push([o, make]));
  }
  items.sort((a, b) => b[0].createdAt - a[0].createdAt || (b[0].id > a[0].id ? 1 : -1));
  return { activities: items.slice(0, PAGE).map(([o, make]) => make(o)), isEndOfFeed: items.length <= PAGE };
}
// Visibility of a result to the viewer: 0 private, 1 friends, 2 friends and gym, 3 public.
const canSee = (wr, viewerId, friends, viewerAffId) => {
  const owner = idOf(wr.get('athlete')), v = wr.get('visibility') ?? 2;
  return owner === viewerId || v === 3 || (v >= 1 && friends.has(owner)) || (v === 2 && idOf(wr.get('affiliate')) === viewerAffId);
};

def('getAthleteFeed', async ({ athId, feedType, pagingId }, req) => {
  const viewerId = await myAthleteId(req);
  const viewer = viewerId ? await get('TBAthlete', viewerId) : null;
  const friends = viewerId ? await friendIds(viewerId) : new Set();
  const ids = feedType === 'timeline' ? [athId, ...(await friendIds(athId))] : [athId];
  const aths = ids.map(id => P('TBAthlete', id));
  const see = wr => req.master || canSee(wr, viewerId, friends, idOf(viewer && viewer.get('affiliate')));
  return page([
    [Q('TBWorkoutResult').containedIn('athlete', aths).include(['affiliate', 'scheduledWorkout', 'libraryWorkout']), resultActivity, see],
    [Q('TBFeedItem').containedIn('athlete', aths).include(['affiliate', 'athlete']), postActivity],
  ], pagingId);
});

def('getAffiliateFeed', async ({ affId, pagingId }, req) => {
  const viewerId = await myAthleteId(req);
  const viewer = viewerId ? await get('TBAthlete', viewerId) : null;
  const friends = viewerId ? await friendIds(viewerId) : new Set();
  const aff = P('TBAffiliate', affId);
  const see = wr => req.master || canSee(wr, viewerId, friends, idOf(viewer && viewer.get('affiliate')));
  return page([
    [Q('TBWorkoutResult').equalTo('affiliate', aff).include(['affiliate', 'scheduledWorkout', 'libraryWorkout']), resultActivity, see],
    [Q('TBFeedItem').equalTo('affiliate', aff).include(['affiliate', 'athlete']), postActivity],
    [Q('TBScheduledWorkout').equalTo('affiliate', aff).lessThanOrEqualTo('publishAt', new Date()).include(['affiliate', 'libraryWorkout', 'scheduledTrack']), publishActivity],
  ], pagingId);
});

// Fistbumps and comments others gave on the athlete's things (grouped per target) and friend requests to the athlete.
// Items newer than the previous look are unseen; a full (not countsOnly) first page marks everything seen.
def('getAthleteNotificationFeed', async ({ athId, countsOnly, pagingId }, req) => {
  await own(req, athId);
  const ath = await get('TBAthlete', athId, 'athletePreferences');
  const prefs = ath.get('athletePreferences');
  const seen = (prefs && prefs.get('notificationsSeenDate')) || new Date(0);
  const read = { notif_comment: prefs && prefs.get('commentNotificationsMostRecentlyViewedDate'), notif_fistbump: prefs && prefs.get('fistbumpNotificationsMostRecentlyViewedDate') };
  const groups = new Map();
  const addTo = (key, verb, actorId, actorName, actorFile, when, target, what) => {
    const g = groups.get(key) || { verb, target, what, aths: [], time: when, ids: new Set() };
    if (!g.ids.has(actorId)) { g.ids.add(actorId); g.aths.push(athMeta(actorId, actorName, actorFile)); }
    if (when > g.time) g.time = when;
    groups.set(key, g);
  };
  const targetOf = o => (o.get('workoutResult') ? { type: 'TBWorkoutResult', id: o.get('workoutResult').id, what: `result for ${o.get('workoutResult').get('workoutTitle') || 'a workout'}` }
    : o.get('feedItem') ? { type: 'TBFeedItem', id: o.get('feedItem').id, what: 'post' }
      : o.get('comment') ? { type: 'TBComment', id: o.get('comment').id, what: 'comment' } : null);
  const me = P('TBAthlete', athId);
  for (const fb of await all(Q('TBFistbump').equalTo('recipient', me).notEqualTo('fistbumper', me).include(['workoutResult', 'fistbumper']).descending('date'))) {
    const t = targetOf(fb);
    if (t) addTo(`fb_${t.id}`, 'notif_fistbump', idOf(fb.get('fistbumper')), fb.get('fistbumperDisplayName'), fb.get('fistbumperProfileImageFile'), fb.get('date') || fb.createdAt, t, `fist bumped your ${t.what}`);
  }
  for (const c of await all(Q('TBComment').equalTo('recipient', me).notEqualTo('commenter', me).include(['workoutResult']).descending('date'))) {
    const t = targetOf(c);
    if (t) addTo(`c_${t.id}`, 'notif_comment', idOf(c.get('commenter')), c.get('commenterDisplayName'), c.get('commenterProfileImageFile'), c.get('date') || c.createdAt, t, `commented on your ${t.what}`);
  }
  for (const f of await all(Q('TBFriend').equalTo('friendTwo', me).equalTo('status', 2))) {
    addTo(`f_${f.id}`, 'friend_request', idOf(f.get('friendOne')), f.get('friendOneDisplayName'), f.get('friendOneProfileImageFile'), f.createdAt, { type: 'TBFriend', id: f.id }, 'sent you a friend request');
  }
  const list = [...groups.entries()].map(([key, g]) => {
    const pid = `${g.time.getTime()}_${key}`;
    return {
      id: pid, pagingId: pid, verb: g.verb, time: g.time.toISOString(), timeAgoString: ago(g.time), aths: g.aths, activity_count: g.aths.length,
      athleteString: g.aths.length > 1 ? `${g.aths[0].fullName} and ${g.aths.length - 1} other${g.aths.length > 2 ? 's' : ''}` : g.aths[0].fullName,
      verbString: g.what, target: { type: g.target.type, id: g.target.id }, is_seen: g.time <= seen, is_read: !!read[g.verb] && g.time <= read[g.verb],
    };
  }).sort((a, b) => (a.pagingId < b.pagingId ? 1 : -1));
  const unseen = list.filter(a => !a.is_seen).length, unread = list.filter(a => !a.is_read).length;
  if (countsOnly) return { unseen, unread, aggregatedActivities: [], isEndOfFeed: true };
  const rest = list.filter(a => !pagingId || a.pagingId < pagingId);
  if (!pagingId && prefs) await prefs.save({ notificationsSeenDate: new Date() }, M);
  return { unseen, unread, aggregatedActivities: rest.slice(0, PAGE), isEndOfFeed: rest.length <= PAGE };
});

// ---- friends: status 2 pending (friendOne asked friendTwo), 1 friends; rejecting, cancelling and unfriending remove the row ----
def('requestFriend', async ({ athFromId, athToId }, req) => {
  await own(req, athFromId);
  if (athFromId === athToId) fail('Cannot befriend yourself');
  const [from, to] = [await get('TBAthlete', athFromId), await get('TBAthlete', athToId)];
  const existing = await Parse.Query.or(Q('TBFriend').equalTo('friendOne', from).equalTo('friendTwo', to),
    Q('TBFriend').equalTo('friendOne', to).equalTo('friendTwo', from)).first(M);
  if (existing) {
    // A request the other athlete already sent is accepted by asking back.
    if (existing.get('status') === 2 && idOf(existing.get('friendOne')) === athToId) await existing.save({ status: 1 }, M);
    return { friend: existing };
  }
  const f = new Parse.Object('TBFriend', {
    friendOne: from, friendTwo: to, friendOneDisplayName: fullName(from), friendTwoDisplayName: fullName(to),
    friendOneAffiliateDisplayName: from.get('affiliateDisplayName') || '', friendTwoAffiliateDisplayName: to.get('affiliateDisplayName') || '', status: 2,
  });
  if (from.get('profileImageFile')) f.set('friendOneProfileImageFile', from.get('profileImageFile'));
  if (to.get('profileImageFile')) f.set('friendTwoProfileImageFile', to.get('profileImageFile'));
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  f.setACL(acl);
  await f.save(null, M);
  return { friend: f };
});

def('acceptFriend', async ({ friendId }, req) => {
  const f = await get('TBFriend', friendId);
  await own(req, idOf(f.get('friendTwo')));
  if (f.get('status') !== 2) fail('No pending request');
  await f.save({ status: 1 }, M);
  return { friend: f };
});

def('rejectFriend', async ({ friendId }, req) => {
  const f = await get('TBFriend', friendId);
  const me = await myAthleteId(req);
  if (!req.master && me !== idOf(f.get('friendOne')) && me !== idOf(f.get('friendTwo'))) forbid();
  await f.destroy(M);
  return { friendId, status: 0 };
});

// Athletes with a current access to the gym (coaches only: the COACH permission), by name.
def('fetchAthletesWithAccess', async ({ affId, coachesOnly }) => {
  const now = new Date();
  const accesses = await all(Q('TBAthleteAccess').equalTo('affiliate', P('TBAffiliate', affId)).include('athlete'), 10000);
  const seen = new Set();
  const objects = accesses.filter(a => a.get('athlete') && a.get('athlete').get('firstName') !== undefined
      && (!a.get('expiresAt') || a.get('expiresAt') > now) && (!coachesOnly || perms(a).includes(COACH))
      && idOf(a.get('athlete').get('affiliate')) === affId && !seen.has(a.get('athlete').id) && seen.add(a.get('athlete').id))
    .map(a => a.get('athlete')).sort((a, b) => fullName(a).localeCompare(fullName(b)));
  return { objects };
});

// Sets (or, with an empty link, removes) the gym's own RSS feed.
def('updateRSSFeed', async ({ affId, rssURL }, req) => {
  if (!(await hasPerm(req, affId, [COACH, ADMIN_ACCOUNT]))) forbid();
  const aff = await get('TBAffiliate', affId);
  let feed = await Q('TBRSSFeed').equalTo('affiliate', aff).notEqualTo('isHQ', true).first(M);
  const link = String(rssURL || '').trim();
  if (!link) {
    if (feed) await feed.destroy(M);
    aff.unset('rssFeed');
    await aff.save(null, M);
    return { rssFeedId: null };
  }
  feed = feed || new Parse.Object('TBRSSFeed', { affiliate: aff, isHQ: false, isFeatured: false });
  await feed.save({ link, title: feed.get('title') || aff.get('name') || link, isActive: true }, M);
  await aff.save({ rssFeed: feed }, M);
  return { rssFeedId: feed.id };
});

// ---- profile statistics ----
function monthStart(offset) { const d = new Date(); return new Date(d.getFullYear(), d.getMonth() + offset, 1); }

def('athleteActivityCounts', async ({ athId, dateRange }) => {
  const a = P('TBAthlete', athId);
  const [from, to] = dateRange === 'last-month' ? [monthStart(-1), monthStart(0)] : dateRange === 'all-time' ? [null, null] : [monthStart(0), null];
  const count = (cls, key, dateKey) => {
    const q = Q(cls).equalTo(key, a);
    if (from) q.greaterThanOrEqualTo(dateKey, from);
    if (to) q.lessThan(dateKey, to);
    return q.count(M);
  };
  return {
    comments: await count('TBComment', 'commenter', 'date'),
    'fistbumps-received': await count('TBFistbump', 'recipient', 'date'),
    'fistbumps-given': await count('TBFistbump', 'fistbumper', 'date'),
  };
});

// Days with at least one result, per week (recent: 8 weeks), per month (last 12 months) or per year (all time).
def('athleteActiveDayCountsGrouped', async ({ athId, dateRange }) => {
  const results = await all(Q('TBWorkoutResult').equalTo('athlete', P('TBAthlete', athId)).select('datePerformedInteger'), 10000);
  const days = [...new Set(results.map(r => r.get('datePerformedInteger')).filter(Boolean))];
  const today = new Date();
  let buckets, title;
  if (dateRange === 'all-time') {
    const first = days.length ? Math.floor(Math.min(...days) / 10000) : today.getFullYear();
    buckets = [];
    for (let y = first; y <= today.getFullYear(); y++) buckets.push([String(y), y * 10000 + 101, y * 10000 + 1231]);
    title = 'Active days per year';
  } else if (dateRange === 'last-12-months') {
    buckets = [...Array(12)].map((_, i) => {
      const s = new Date(today.getFullYear(), today.getMonth() - 11 + i, 1), e = new Date(s.getFullYear(), s.getMonth() + 1, 0);
      return [s.toLocaleString('en-US', { month: 'short' }), dInt(s), dInt(e)];
    });
    title = 'Active days per month';
  } else {
    buckets = [...Array(8)].map((_, i) => {
      const s = new Date(today.getFullYear(), today.getMonth(), today.getDate() - today.getDay() - 7 * (7 - i)), e = new Date(s.getFullYear(), s.getMonth(), s.getDate() + 6);
      return [`${s.getMonth() + 1}/${s.getDate()}`, dInt(s), dInt(e)];
    });
    title = 'Active days per week';
  }
  return { title, results: buckets.map(([label, s, e]) => ({ label, startDateInteger: s, endDateInteger: e, count: days.filter(d => d >= s && d <= e).length })) };
});
