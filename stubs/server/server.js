// Backend stand-in: parse-server on PostgreSQL plus the plain HTTPS endpoints the app calls (public API, Algolia search).
// `node server.js` serves; `node server.js --seed seed.json` loads the seed data into a fresh database (used by start.sh).
const fs = require('fs');
const https = require('https');
const path = require('path');
const E = process.env;
const serverURL = `https://127.0.0.1:${E.PORT}/parse`;
const M = { useMasterKey: true };
const ptr = (Parse, cls, id) => Object.assign(new Parse.Object(cls), { id });

async function serve() {
  const express = require('express');
  const { ParseServer } = require('parse-server');
  const FSFilesAdapter = require('@parse/fs-files-adapter');
  const api = new ParseServer({
    appId: E.APP_ID, clientKey: E.CLIENT_KEY, masterKey: E.MASTER_KEY, databaseURI: E.DATABASE_URI,
    serverURL, publicServerURL: serverURL, appName: 'Workout app (local)',
    cloud: path.join(__dirname, 'cloud/main.js'),
    filesAdapter: new FSFilesAdapter(),
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    encodeParseObjectInCloudFunction: true,
    allowClientClassCreation: true,
    emailAdapter: { sendMail: async () => {}, sendPasswordResetEmail: async () => {}, sendVerificationEmail: async () => {} },
    pages: { enableRouter: true },
    passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
    logLevel: 'warn',
  });
  await api.start();
  const Parse = global.Parse;
  const app = express();
  // A reset for an address with no account fails (passwordPolicy above) with OBJECT_NOT_FOUND; the app's login screen
  // reads EMAIL_NOT_FOUND for that case, so the reset answers with that code.
  app.post('/parse/requestPasswordReset', (req, res, next) => {
    const json = res.json.bind(res);
    res.json = body => json(body && body.code === Parse.Error.OBJECT_NOT_FOUND ? { ...body, code: Parse.Error.EMAIL_NOT_FOUND } : body);
    next();
  });
  app.use('/parse', api.app);
  app.use(express.json({ type: () => true }));

  const gym = id => ptr(Parse, 'TBAffiliate', id);

  // Photo of the day: {url} of the gym's whiteboard photo for that date; no "url" key when there is none.
  app.get('/public/api/v1/affiliates/:affId/photo-of-the-day/:dateInt', async (req, res) => {
    const wb = await new Parse.Query('TBWhiteboard').equalTo('affiliate', gym(req.params.affId))
      .equalTo('dateInteger', parseInt(req.params.dateInt, 10)).exists('photoOfTheDayFile').first(M);
    res.json(wb ? { url: wb.get('photoOfTheDayFile').url() } : {});
  });

  // The gym's tracks, as GymService reads them (id, key, type, name, ...).
  app.get('/public/api/v1/affiliates/:gymId/tracks', async (req, res) => {
    const tracks = await new Parse.Query('TBTrack').equalTo('affiliate', gym(req.params.gymId))
      .notEqualTo('isActive', false).ascending('name').limit(1000).find(M);
    res.json({ tracks: tracks.map(t => ({
      id: t.id, key: t.get('key') || (t.get('isWorkoutOfTheDay') ? 'workout-of-the-day' : t.get('name')),
      type: t.get('type') ?? 0, name: t.get('name'), isWorkoutOfTheDay: !!t.get('isWorkoutOfTheDay'),
      timelineType: t.get('timelineType') ?? 0, startsAtDateInteger: t.get('startsAtDateInteger') ?? 0,
      endsAtDateInteger: t.get('endsAtDateInteger') ?? 0 })) });
  });

  // The seeded RSS feeds (seed.json's TBRSSFeed links): RSS 2.0 files in feeds/, their links on this server.
  app.get('/feeds/:file', (req, res) => {
    const file = path.join(__dirname, 'feeds', path.basename(req.params.file));
    if (!fs.existsSync(file)) return res.status(404).end();
    res.type('application/rss+xml').send(fs.readFileSync(file, 'utf8').replaceAll('{server}', `https://127.0.0.1:${E.PORT}`));
  });

  // Algolia-style search over the gyms (index "Affiliates"): POST .../query {params: "query=..&aroundLatLng=..&hitsPerPage=.."}
  // or GET .../Affiliates?query=...
  const search = async (req, res) => {
    if (req.params.index !== 'Affiliates') return res.status(404).json({ message: 'Index does not exist', status: 404 });
    const p = new URLSearchParams(req.method === 'POST' ? (req.body && req.body.params) || '' : req.query);
    const words = (p.get('query') || '').toLowerCase().split(/\s+/).filter(Boolean);
    const [lat, lng] = (p.get('aroundLatLng') || '').split(',').map(Number);
    const hitsPerPage = parseInt(p.get('hitsPerPage') || '20', 10);
    const gyms = await new Parse.Query('TBAffiliate').notEqualTo('isHQ', true).limit(1000).find(M);
    const dist = g => { const gp = g.get('geoPoint'); return gp && !isNaN(lat) ? gp.kilometersTo(new Parse.GeoPoint(lat, lng)) : Infinity; };
    let hits = gyms.filter(g => {
      const text = ['name', 'nickname', 'city', 'state', 'country'].map(k => g.get(k) || '').join(' ').toLowerCase();
      return words.every(w => text.includes(w));
    });
    if (!isNaN(lat) && !isNaN(lng)) hits.sort((a, b) => dist(a) - dist(b));
    hits = hits.slice(0, hitsPerPage).map(g => ({
      objectID: g.id, parseId: g.id, name: g.get('name') || '', city: g.get('city') || '', state: g.get('state') || '',
      country: g.get('country') || '', logoURL: g.get('iconImageFile') ? g.get('iconImageFile').url() : '',
      ...(g.get('geoPoint') ? { _geoloc: { lat: g.get('geoPoint').latitude, lng: g.get('geoPoint').longitude } } : {}) }));
    res.json({ hits, nbHits: hits.length, page: 0, nbPages: 1, hitsPerPage, processingTimeMS: 1, query: p.get('query') || '', params: p.toString() });
  };
  app.post('/1/indexes/:index/query', search);
  app.get('/1/indexes/:index', search);

  app.use((err, req, res, next) => res.status(500).json({ error: String(err && err.message || err) }));
  https.createServer({ key: fs.readFileSync(E.KEY), cert: fs.readFileSync(E.CERT) }, app).listen(E.PORT, '127.0.0.1');
}

// Seed: schemas (with class-level permissions) and the catalog objects, keeping their objectIds.
async function seed(file) {
  const Parse = require('parse/node');
  Parse.initialize(E.APP_ID, undefined, E.MASTER_KEY);
  Parse.serverURL = serverURL;
  const data = JSON.parse(fs.readFileSync(file, 'utf8'));
  if (await new Parse.Query('TBAffiliate').count(M) > 0) return;
  const typeOf = t => t.startsWith('*') ? 'Pointer' : t.startsWith('[') ? 'Array' : t;
  for (const [cls, fields] of Object.entries(data.schemas)) {
    const schema = new Parse.Schema(cls);
    for (const [name, t] of Object.entries(fields)) {
      if (t.startsWith('*')) schema.addPointer(name, t.slice(1)); else schema.addField(name, typeOf(t));
    }
    if (data.classLevelPermissions[cls]) schema.setCLP(data.classLevelPermissions[cls]);
    await schema.save().catch(() => schema.update());
  }
  const { Client } = require('pg');
  const db = new Client({ connectionString: E.DATABASE_URI });
  await db.connect();
  const value = (t, v) => {
    if (v === null || !t) return v;
    if (t.startsWith('*')) return ptr(Parse, t.slice(1), v);
    if (t.startsWith('[*')) return v.map(id => ptr(Parse, t.slice(2, -1), id));
    if (t === 'GeoPoint') return new Parse.GeoPoint(v.latitude, v.longitude);
    if (t === 'Date') return new Date(v);
    return typeof v === 'string' ? v.replace('{server}', `https://127.0.0.1:${E.PORT}`) : v;
  };
  for (const [cls, rows] of Object.entries(data.objects)) {
    for (const { objectId, ...fields } of rows) {
      const obj = new Parse.Object(cls);
      for (const [k, v] of Object.entries(fields)) obj.set(k, value(data.schemas[cls][k], v));
      await obj.save(null, M).catch(e => { throw new Error(`${cls} ${objectId}: ${e.message}`); });
      await db.query(`UPDATE "${cls}" SET "objectId" = $1 WHERE "objectId" = $2`, [objectId, obj.id]);
    }
  }
  await db.end();
}

if (process.argv[2] === '--seed') seed(process.argv[3]).catch(e => { console.error(e); process.exit(1); });
else serve().catch(e => { console.error(e); process.exit(1); });
